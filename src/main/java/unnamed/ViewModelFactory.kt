/*
 * Creates any requested ViewModel by reflection on its no-argument constructor, giving a new
 * instance on each call; a model class without such a constructor throws NoSuchMethodException.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds every screen model through its no-argument constructor.
 */
class ViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getDeclaredConstructor().newInstance()
    }
}
