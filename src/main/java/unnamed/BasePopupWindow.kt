package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Same job as BasePopup for the popups written against getLayoutResId/initViews/onContentReady:
 * inflates the layout, width MATCH_PARENT, height initWindowHeight (-1 = MATCH_PARENT),
 * focusable, transparent background; both hooks run inside this constructor.
 */
abstract class BasePopupWindow(context: Context?, initWindowHeight: Int) : PopupWindow(context) {

    abstract fun getLayoutResId(): Int

    abstract fun initViews(view: View?)

    open fun onContentReady(view: View?) {}

    init {
        val view = LayoutInflater.from(context).inflate(getLayoutResId(), null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = initWindowHeight
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initViews(view)
        onContentReady(view)
    }
}
