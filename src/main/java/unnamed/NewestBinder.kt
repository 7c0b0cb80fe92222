package unnamed

import com.brariro.hoo.model.home.Popular

/**
 * Row of the home list holding the latest videos; moreExtra is the tag id the "more" screen loads.
 */
data class NewestBinder(val moreExtra: Long, val popularList: MutableList<Popular>)
