/*
 * Binds the password field, confirm and cancel in initViews and routes all three taps through a
 * single onClick. A text watcher keeps confirm in step with the input length. Only confirm calls
 * the listener; the root and cancel only dismiss.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.brariro.hoo.R
import com.brariro.hoo.utils.InputFilterUtils

/**
 * Asks for a login password before logout (SettingsActivity). Confirm is enabled once the
 * password has at least 6 characters; it hands the plain text to the listener and closes the
 * popup. Cancel or a tap outside the card only closes it.
 */
class LogoutSetPsdPopup(context: Context?, initWindowHeight: Int) : BasePopup(context, initWindowHeight), View.OnClickListener {

    private lateinit var psdEt: EditText
    private lateinit var confirmTv: TextView

    private var listener: LogoutSetPsdListener? = null

    fun setListener(listener: LogoutSetPsdListener?) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.pop_logout_set_psd_layout
    }

    override fun initViews(v: View?) {
        psdEt = v!!.findViewById(R.id.pop_logout_set_psd_et)
        confirmTv = v.findViewById(R.id.pop_logout_set_psd_confirm_tv)
        psdEt.filters = arrayOf(InputFilterUtils.getPsdFilter(20))
        // Enabled only while the length is above 5: five characters leave confirm off and six turn
        // it on. A null Editable counts as length 0.
        psdEt.doAfterTextChanged { confirmTv.isEnabled = (it?.length ?: 0) > 5 }
        // Starts disabled because the watcher fires only on later edits, not for the initial empty
        // text.
        confirmTv.isEnabled = false
        v.findViewById<View>(R.id.pop_logout_set_psd_root).setOnClickListener(this)
        v.findViewById<View>(R.id.pop_logout_set_psd_cancel_tv).setOnClickListener(this)
        confirmTv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v may be null; a null or unknown id matches no branch and does nothing.
        when (v?.id) {
            R.id.pop_logout_set_psd_root,
            R.id.pop_logout_set_psd_cancel_tv -> dismiss()
            R.id.pop_logout_set_psd_confirm_tv -> {
                // The listener runs before dismiss, so a dismiss listener already sees its effect.
                listener?.onConfirm(psdEt.text.toString())
                dismiss()
            }
        }
    }

    interface LogoutSetPsdListener {
        fun onConfirm(psd: String)
    }
}
