/*
 * Inflates dialog_common in the constructor and keeps the five views it needs. The setters change
 * text or visibility at any time, before or after show().
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brariro.hoo.R

/**
 * 通用提示Dialog: title (hidden until one is set), content, cancel and confirm. The buttons only
 * report to the listener, which dismisses the dialog itself; without a listener a button just
 * dismisses it.
 */
class CommonDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle) {

    private val titleTv: TextView
    private val contentTv: TextView
    private val cancelTv: TextView
    private val confirmTv: TextView
    private val dividerView: View
    /**
     * Read at click time, so a listener set after construction still takes effect. Setting null
     * brings back plain dismissal.
     */
    private var listener: Listener? = null

    init {
        setContentView(R.layout.dialog_common)
        titleTv = findViewById(R.id.common_dialog_title_tv)
        contentTv = findViewById(R.id.common_dialog_content_tv)
        cancelTv = findViewById(R.id.common_dialog_cancel_tv)
        confirmTv = findViewById(R.id.common_dialog_confirm_tv)
        dividerView = findViewById(R.id.common_dialog_button_divider)
        cancelTv.setOnClickListener {
            // The callbacks return Unit, never null, so dismiss() runs only when no listener is
            // set.
            listener?.onCancel(this) ?: dismiss()
        }
        confirmTv.setOnClickListener {
            listener?.onConfirm(this) ?: dismiss()
        }
        // The dialog is 4/5 of the screen width.
        window?.setLayout(
            context.resources.displayMetrics.widthPixels * 4 / 5,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Overrides Dialog.setTitle, so the text goes into the layout's title view instead of the
     * window title. Null or "" hides it.
     */
    override fun setTitle(title: CharSequence?) {
        titleTv.text = title
        titleTv.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setContent(content: String?) {
        contentTv.text = content
    }

    /**
     * Single-button mode shows only the confirm button.
     */
    fun setSingleButton(isSingle: Boolean) {
        // The divider between the two buttons hides with cancel, so confirm stands alone.
        cancelTv.visibility = if (isSingle) View.GONE else View.VISIBLE
        dividerView.visibility = if (isSingle) View.GONE else View.VISIBLE
    }

    fun setConfirmText(confirmText: String) {
        confirmTv.text = confirmText
    }

    fun setCancelText(cancelText: String) {
        cancelTv.text = cancelText
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Implementations decide whether to dismiss; the dialog does not close by itself once a
     * listener is set.
     */
    interface Listener {
        fun onConfirm(dialog: CommonDialog)

        fun onCancel(dialog: CommonDialog)
    }
}
