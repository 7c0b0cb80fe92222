/*
 * Popup filled with setTipString, which the caller sets together with the listener after
 * initViews. Its confirm entry is its only close route through its own views, because no handler
 * is set on the surrounding area. The listener is called before dismiss.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import com.brariro.hoo.R

/**
 * 提现成功: the server's message with a confirm entry. Confirm reports to the listener, then the
 * popup closes.
 */
class WithdrawSucceedPopup(context: Context?, initWindowHeight: Int) : BasePopup(context, initWindowHeight),
    View.OnClickListener {

    private lateinit var tipTv: TextView
    private var listener: WithdrawSucceedListener? = null

    override fun getLayoutId(): Int {
        return R.layout.pop_withdraw_succeed_layout
    }

    override fun initViews(v: View?) {
        // A null view makes !! throw before any view is bound.
        tipTv = v?.findViewById(R.id.pop_withdraw_succeed_tip_tv)!!
        v.findViewById<View>(R.id.pop_withdraw_succeed_confirm_tv).setOnClickListener(this)
    }

    fun setTipString(tip: String) {
        tipTv.text = tip
    }

    fun setWithdrawSucceedListener(listener: WithdrawSucceedListener?) {
        this.listener = listener
    }

    /**
     * Only the confirm id is handled; any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.pop_withdraw_succeed_confirm_tv -> {
                listener?.onConfirm()
                dismiss()
            }
        }
    }

    interface WithdrawSucceedListener {
        fun onConfirm()
    }
}
