package unnamed

import android.content.Context
import android.view.View

/**
 * BasePopup for the popups written against getLayoutResId/initViews/onContentReady.
 */
abstract class BasePopupWindow(context: Context?, initWindowHeight: Int) : BasePopup(context, initWindowHeight) {

    abstract fun getLayoutResId(): Int

    override fun getLayoutId(): Int = getLayoutResId()

    override fun onAfterBind(v: View?) = onContentReady(v)

    open fun onContentReady(view: View?) {}
}
