/*
 * navigation builds a standalone NavGraph from a provider. addNavigation nests a sub-graph inside
 * an enclosing builder.
 */
package unnamed

import androidx.annotation.IdRes
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavigatorProvider

/**
 * id defaults to 0, and builder runs before build makes the result.
 */
inline fun NavigatorProvider.navigation(
    @IdRes id: Int = 0,
    @IdRes startDestination: Int,
    builder: NavGraphBuilder.() -> Unit
): NavGraph {
    return NavGraphBuilder(this, id, startDestination).apply(builder).build()
}

/**
 * The nested graph reuses the parent's provider, so the parent's navigators also resolve inside
 * it.
 */
inline fun NavGraphBuilder.addNavigation(@IdRes id: Int, @IdRes startDestination: Int, builder: NavGraphBuilder.() -> Unit) {
    destination(NavGraphBuilder(provider, id, startDestination).apply(builder))
}
