/*
 * Sets up the window, then lets the subclass bind views, all during construction.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Base of the full-width popups: inflates getLayoutId() as the content, width MATCH_PARENT and
 * height initWindowHeight (-1 = MATCH_PARENT), focusable, on a transparent background.
 * initViews and onAfterBind run inside this constructor, before the subclass' own property
 * initialisers: a subclass keeps the views it binds there in lateinit properties.
 */
abstract class BasePopup(context: Context?, initWindowHeight: Int) : PopupWindow(context) {

    abstract fun getLayoutId(): Int

    /** Finds the views and wires their clicks. */
    abstract fun initViews(v: View?)

    /** Runs after initViews. */
    open fun onAfterBind(v: View?) {}

    init {
        // Inflated without a parent, so the layout root's own size is ignored; the window's width
        // and height apply instead.
        val view = LayoutInflater.from(context).inflate(getLayoutId(), null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // ViewGroup.LayoutParams gives -1 for MATCH_PARENT and -2 for WRAP_CONTENT, so either
        // constant can be passed.
        height = initWindowHeight
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // initViews runs before onAfterBind, and both run before any subclass property
        // initialiser.
        initViews(view)
        onAfterBind(view)
    }
}
