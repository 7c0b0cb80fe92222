package unnamed

import com.brariro.hoo.model.home.Popular

/**
 * Row of the home list holding one page of boutique videos; title is the tab title.
 */
data class BoutiqueBinder(val title: String, val popularList: MutableList<Popular>)
