package unnamed

import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphBuilder

/**
 * DSL for constructing a new [NavGraph].
 *
 * @param id the graph's unique id
 * @param startDestination destination id that should be navigated to when navigating to this graph
 * @param builder the builder used to construct the graph
 * @return the newly constructed graph
 */
inline fun NavController.createGraph(
        @IdRes id: Int = 0,
        @IdRes startDestination: Int,
        builder: NavGraphBuilder.() -> Unit
): NavGraph = NavGraphBuilder(navigatorProvider, id, startDestination).apply(builder).build()
