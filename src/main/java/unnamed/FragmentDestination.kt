/*
 * Registers fragment destinations in a graph under construction. Each function takes the
 * FragmentNavigator from the graph's provider and adds a destination built for the reified
 * fragment class F.
 */
package unnamed

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavGraphBuilder
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorDestinationBuilder

inline fun <reified F : Fragment> NavGraphBuilder.fragmentDestination(@IdRes id: Int) {
    val navigator: FragmentNavigator = provider.getNavigator(FragmentNavigator::class.java)
    destination(FragmentNavigatorDestinationBuilder(navigator, id, F::class))
}

/**
 * builder configures the destination builder before destination receives it.
 */
inline fun <reified F : Fragment> NavGraphBuilder.addFragmentDestination(@IdRes id: Int, builder: FragmentNavigatorDestinationBuilder.() -> Unit) {
    val navigator: FragmentNavigator = provider.getNavigator(FragmentNavigator::class.java)
    destination(FragmentNavigatorDestinationBuilder(navigator, id, F::class).apply(builder))
}
