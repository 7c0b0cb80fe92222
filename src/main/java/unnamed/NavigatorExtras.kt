/*
 * Builds ActivityNavigator extras from optional activity options and intent flags; null options
 * stay unset and the default flags of 0 add none.
 */
package unnamed

import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.ActivityNavigator

fun buildExtras(activityOptions: ActivityOptionsCompat?=null, flags:Int = 0): ActivityNavigator.Extras {
    val builder = ActivityNavigator.Extras.Builder()
    if (activityOptions != null) {
        builder.setActivityOptions(activityOptions)
    }
    builder.addFlags(flags)
    return builder.build()
}
