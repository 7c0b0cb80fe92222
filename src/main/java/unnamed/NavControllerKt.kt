/*
 * Adds navigateUp overloads. One builds an AppBarConfiguration from the current graph and an
 * optional drawer, and the other takes a ready-made configuration.
 */
package unnamed

import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI

fun NavController.navigateUp(
    drawerLayout: DrawerLayout?
): Boolean {
    // The fallback returns false, reporting the up action as unhandled when NavigationUI cannot
    // navigate up.
    val fallbackOnNavigateUpListener: () -> Boolean = { false }
    return NavigationUI.navigateUp(this, AppBarConfiguration.Builder(graph)
        .setDrawerLayout(drawerLayout)
        .setFallbackOnNavigateUpListener(fallbackOnNavigateUpListener)
        .build())
}

fun NavController.navigateUp(appBarConfiguration: AppBarConfiguration) = NavigationUI.navigateUp(this, appBarConfiguration)
