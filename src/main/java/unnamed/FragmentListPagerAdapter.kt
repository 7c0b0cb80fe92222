/*
 * Serves a fixed list of fragments to a view pager and records which fragment the pager last made
 * primary, so callers can reach the page now shown.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentListPagerAdapter(
    fm: FragmentManager,
    private var fragments: List<Fragment>?
) : FragmentPagerAdapter(fm) {
    private var currentFragment: Fragment? = null

    override fun getCount(): Int {
        return if (fragments == null) 0 else fragments!!.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments!![position]
    }
    override fun setPrimaryItem(container: ViewGroup, position: Int, fragment: Any) {
        super.setPrimaryItem(container, position, fragment)
        // Updated on every primary-item change, so getCurrentFragment returns the page last made
        // primary; setCurrentFragment can override it until the next change.
        currentFragment = fragment as Fragment
    }

    fun getCurrentFragment(): Fragment? {
        return currentFragment
    }

    fun setCurrentFragment(currentFragment: Fragment?) {
        this.currentFragment = currentFragment
    }

}
