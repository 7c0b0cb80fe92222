/*
 * Lets a menu item navigate the given controller through NavigationUI and returns whether
 * navigation succeeded.
 */
package unnamed

import android.view.MenuItem
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI

fun MenuItem.onNavDestinationSelected(
    navController: NavController
): Boolean = NavigationUI.onNavDestinationSelected(this, navController)
