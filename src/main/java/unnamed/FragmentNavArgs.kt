package unnamed

import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgs
import androidx.navigation.NavArgsLazy

/**
 * Provides lazy access to `Args` built from the [Fragment]'s arguments.
 */
@MainThread
inline fun <reified Args : NavArgs> Fragment.fragmentNavArgs() = NavArgsLazy(Args::class) {
    // A fragment created without arguments fails here with IllegalStateException.
    arguments ?: throw IllegalStateException("Fragment $this has null arguments")
}
