/*
 * Schedules token renewal after each login as unique periodic work, so repeated logins never stack
 * renewal jobs. Callers share one instance through getInstance.
 */
package unnamed

import android.app.Activity
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import com.brariro.hoo.worker.RenewTokenWorker
import java.util.concurrent.TimeUnit

/**
 * Work that follows a successful login.
 */
class LoginHelper private constructor() {

    /**
     * Starts renewing the login random periodically (RenewTokenWorker); a new login restarts the
     * period. The first renewal comes one period after the login: the login has just issued a
     * random, and renewing it at once would void it under the requests the login sets off
     * (MainActivity's ticket fetch).
     */
    fun onLoginSucceed(activity: Activity) {
        // The period and the initial delay are both 15 minutes: a login at minute 0 first renews
        // near minute 15, then about every 15 minutes after that.
        val request = createPeriodicRequest<RenewTokenWorker>(RENEW_INTERVAL_MINUTES, TimeUnit.MINUTES)
            .setInitialDelay(RENEW_INTERVAL_MINUTES, TimeUnit.MINUTES)
            .build()
        // The work is keyed by RENEW_TOKEN_WORK, so at most one renewal chain exists for the app
        // at a time.
        WorkManager.getInstance(activity.applicationContext)
            .enqueueUniquePeriodicWork(RENEW_TOKEN_WORK, ExistingPeriodicWorkPolicy.REPLACE, request)
    }

    companion object {
        private const val RENEW_TOKEN_WORK = "renew_token"

        /** The shortest period WorkManager allows. */
        private const val RENEW_INTERVAL_MINUTES = 15L

        private val instance = LoginHelper()

        @JvmStatic
        fun getInstance(): LoginHelper = instance
    }
}
