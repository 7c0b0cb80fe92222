/*
 * Tips popup built on an Activity, whose text setTips fills after initViews. The root and the
 * confirm entry share one handler that only dismisses. No listener exists, so closing reports
 * nothing to the caller.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.brariro.hoo.R

/**
 * 提现说明: a centred text with a confirm entry; confirm or a tap on the dimmed area closes it.
 */
class WithdrawalTipsPop(context: Activity?, initWindowHeight: Int) : BasePopup(context, initWindowHeight),
    View.OnClickListener {

    private lateinit var tipsTv: TextView

    override fun getLayoutId(): Int {
        return R.layout.pop_withdrawal_tips_layout
    }

    override fun initViews(v: View?) {
        tipsTv = v?.findViewById(R.id.pop_withdrawal_tips_tv)!!
        // A tap that no child consumes falls through to the root's handler, which closes the
        // popup.
        v.findViewById<View>(R.id.pop_withdrawal_tips_root).setOnClickListener(this)
        v.findViewById<View>(R.id.pop_withdrawal_tips_confirm_tv).setOnClickListener(this)
    }

    fun setTips(tips: String) {
        tipsTv.text = tips
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.pop_withdrawal_tips_confirm_tv,
            R.id.pop_withdrawal_tips_root -> {
                dismiss()
            }
        }
    }
}
