package unnamed

import androidx.fragment.app.Fragment

/**
 * Provides lazy access to `Args` built from the [Fragment]'s arguments.
 */
@g1
inline fun <reified Args : h40> Fragment.fragmentNavArgs() = i40(Args::class) {
    // A fragment created without arguments fails here with IllegalStateException.
    arguments ?: throw IllegalStateException("Fragment $this has null arguments")
}
