package unnamed

import com.brariro.hoo.model.home.Popular

/**
 * Row of the home list holding the popular videos of one tab.
 */
data class PopularBinder(val tagId: Long, val popularList: MutableList<Popular>)
