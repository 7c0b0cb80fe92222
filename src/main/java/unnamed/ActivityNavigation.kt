package unnamed

import androidx.annotation.IdRes
import androidx.navigation.ActivityNavigator
import androidx.navigation.ActivityNavigatorDestinationBuilder
import androidx.navigation.NavGraphBuilder

/**
 * builder runs on the new ActivityNavigatorDestinationBuilder before it is handed to destination.
 */
inline fun NavGraphBuilder.addActivityDestination(
    @IdRes id: Int, builder: ActivityNavigatorDestinationBuilder.() -> Unit
) {
    val navigator: ActivityNavigator = provider.getNavigator(ActivityNavigator::class.java)
    destination(ActivityNavigatorDestinationBuilder(navigator, id).apply(builder))
}
