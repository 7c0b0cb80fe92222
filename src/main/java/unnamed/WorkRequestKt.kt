/*
 * Creates PeriodicWorkRequest builders for the reified worker type W, so callers pass only the
 * repeat interval. Some overloads also take a flex window.
 */
package unnamed

import androidx.annotation.RequiresApi
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import java.time.Duration
import java.util.concurrent.TimeUnit

inline fun <reified W : ListenableWorker> createPeriodicRequest(
        repeatInterval: Long,
        repeatIntervalTimeUnit: TimeUnit
): PeriodicWorkRequest.Builder = PeriodicWorkRequest.Builder(W::class.java, repeatInterval, repeatIntervalTimeUnit)


/**
 * The Duration overloads require API 26 because java.time is not available on earlier versions.
 */
@RequiresApi(26)
inline fun <reified W : ListenableWorker> createPeriodicRequest(
        repeatInterval: Duration
): PeriodicWorkRequest.Builder = PeriodicWorkRequest.Builder(W::class.java, repeatInterval)


/**
 * The flex interval is the window at the end of each repeat interval in which the work may run.
 * For example, a 1-hour repeat with a 15-minute flex runs within the last 15 minutes of each hour.
 */
inline fun <reified W : ListenableWorker> createPeriodicRequest(
        repeatInterval: Long,
        repeatIntervalTimeUnit: TimeUnit,
        flexTimeInterval: Long,
        flexTimeIntervalUnit: TimeUnit
): PeriodicWorkRequest.Builder = PeriodicWorkRequest.Builder(
        W::class.java,
        repeatInterval,
        repeatIntervalTimeUnit,
        flexTimeInterval,
        flexTimeIntervalUnit
)


@RequiresApi(26)
inline fun <reified W : ListenableWorker> createPeriodicRequest(
        repeatInterval: Duration,
        flexTimeInterval: Duration
): PeriodicWorkRequest.Builder = PeriodicWorkRequest.Builder(W::class.java, repeatInterval, flexTimeInterval)
