package unnamed

import android.app.Activity
import androidx.annotation.MainThread
import androidx.navigation.NavArgs
import androidx.navigation.NavArgsLazy

/**
 * Provides lazy access to `Args` built from the [Activity]'s intent extras.
 */
@MainThread
inline fun <reified Args : NavArgs> Activity.activityNavArgs() = NavArgsLazy(Args::class) {
    // Throws IllegalStateException when the intent or its extras are null.
    intent?.let {
        it.extras ?: throw IllegalStateException("Activity $this has null extras in $it")
    } ?: throw IllegalStateException("Activity $this has a null Intent")
}
