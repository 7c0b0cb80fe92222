/*
 * Holds one eagerly created instance that resets the crash reporter's user id when the user logs
 * out.
 */
package unnamed

import android.content.Context
import com.tencent.bugly.crashreport.CrashReport

/**
 * Ties crash reports to the signed-in user.
 */
class BuglyManager private constructor() {

    /**
     * Crash reports after a logout belong to no user: the SDK's default user id again.
     */
    fun onLogout(context: Context) {
        CrashReport.setUserId(context, DEFAULT_USER_ID)
    }

    companion object {
        /** The user id the crash-report SDK uses until one is set. */
        private const val DEFAULT_USER_ID = "unknown"

        private val instance = BuglyManager()

        @JvmStatic
        fun getInstance(): BuglyManager = instance
    }
}
