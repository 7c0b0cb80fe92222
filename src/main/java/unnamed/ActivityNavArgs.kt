package unnamed

import android.app.Activity

/**
 * Provides lazy access to `Args` built from the [Activity]'s intent extras.
 */
@g1
inline fun <reified Args : h40> Activity.activityNavArgs() = i40(Args::class) {
    // Throws IllegalStateException when the intent or its extras are null.
    intent?.let {
        it.extras ?: throw IllegalStateException("Activity $this has null extras in $it")
    } ?: throw IllegalStateException("Activity $this has a null Intent")
}
