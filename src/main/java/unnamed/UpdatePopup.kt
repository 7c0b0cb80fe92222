/*
 * Update popup driven by its caller. initViews binds the views, turns off outside touches and
 * registers the taps. The caller then fills in the notes with setContent and registers a Callback.
 * Confirm swaps the buttons for the progress views and calls onConfirm, after which the caller
 * feeds setProgress. A single dismiss listener reports onDismiss for every way the popup closes.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.brariro.hoo.R

/**
 * The app update popup: release notes, "update now" and "later". Update hides both buttons and
 * shows the download progress; any dismissal (later, Back) reports onDismiss.
 */
class UpdatePopup(context: Context?, initWindowHeight: Int) : BasePopup(context, initWindowHeight) {

    private lateinit var contentTv: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var progressTv: TextView
    private lateinit var buttonsLayout: View
    private var callback: Callback? = null

    override fun getLayoutId(): Int = R.layout.pop_update_layout

    override fun initViews(v: View?) {
        // A touch outside the popup does not close it, so the download view cannot vanish from a
        // stray tap.
        isOutsideTouchable = false
        contentTv = v!!.findViewById(R.id.pop_update_content_tv)
        progressBar = v.findViewById(R.id.pop_update_progress_pb)
        progressTv = v.findViewById(R.id.pop_update_progress_tv)
        buttonsLayout = v.findViewById(R.id.pop_update_buttons_layout)
        v.findViewById<TextView>(R.id.pop_update_confirm_tv).setOnClickListener {
            // The buttons are hidden before onConfirm runs, so neither button can be tapped again
            // once the download starts.
            buttonsLayout.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            progressTv.visibility = View.VISIBLE
            callback?.onConfirm()
        }
        v.findViewById<TextView>(R.id.pop_update_dismiss_tv).setOnClickListener {
            dismiss()
        }
        // Registered once, here, so it fires for dismiss() from "later" and for every other close.
        setOnDismissListener {
            callback?.onDismiss()
        }
    }

    fun setContent(content: String) {
        contentTv.text = content
    }

    fun setListener(callback: Callback) {
        this.callback = callback
    }

    /** Safe from any thread: the views are updated on the UI thread. */
    fun setProgress(progress: Int) {
        // Posting to the content view applies the change on its looper. Example: 42 shows the bar
        // at 42 and the text "42%". ProgressBar clamps to its max, but the text shows the raw
        // number.
        contentView.post {
            progressBar.progress = progress
            progressTv.text = "$progress%"
        }
    }

    interface Callback {
        fun onDismiss()

        fun onConfirm()
    }
}
