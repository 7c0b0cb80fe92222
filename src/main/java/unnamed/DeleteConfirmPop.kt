/*
 * Binds its views inside BasePopup's constructor. It forwards only the confirm click to the
 * listener, and every handled click closes the window.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.brariro.hoo.R

/**
 * 删除确认弹窗: a question with a confirm and a cancel entry at the bottom of the screen. Confirm
 * reports to the listener, then the popup closes; cancel or a tap on the dimmed area only closes it.
 */
class DeleteConfirmPop(context: Activity?, initWindowHeight: Int) : BasePopup(context, initWindowHeight),
    View.OnClickListener {

    /**
     * lateinit because initViews assigns it during the superclass constructor; an initialiser here
     * would run afterwards and overwrite it.
     */
    private lateinit var contentTv: TextView
    private var listener: DeleteConfirmListener? = null

    override fun getLayoutId(): Int {
        return R.layout.pop_delete_confirm_layout
    }

    override fun initViews(v: View?) {
        // Throws if the inflated view is null. After this line v is known to be non-null, so the
        // following lines use it without "?.".
        contentTv = v?.findViewById(R.id.pop_delete_confirm_content_tv)!!
        v.findViewById<View>(R.id.pop_delete_confirm_root).setOnClickListener(this)
        v.findViewById<View>(R.id.pop_delete_confirm_confirm_tv).setOnClickListener(this)
        v.findViewById<View>(R.id.pop_delete_confirm_cancel_tv).setOnClickListener(this)
    }

    fun setContent(content: String?) {
        contentTv.text = content
    }

    fun setListener(listener: DeleteConfirmListener?) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.pop_delete_confirm_confirm_tv -> {
                // The listener is called before dismiss(), while the popup is still showing.
                listener?.onConfirm()
                dismiss()
            }
            // Clicks on any other view id are ignored.
            R.id.pop_delete_confirm_cancel_tv,
            R.id.pop_delete_confirm_root -> {
                dismiss()
            }
        }
    }

    interface DeleteConfirmListener {
        fun onConfirm()
    }
}
