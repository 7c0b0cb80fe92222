/*
 * Builds the pay-wall popup from pop_limited_layout and reports the three button taps to a single
 * Listener. setPrice needs initViews to have run first, since it writes to the lateinit text views
 * that initViews binds. Only close dismisses the popup itself; the two buy buttons leave that to
 * the listener.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import com.brariro.hoo.R

/**
 * The pay wall over the player once the free minutes are used: close, buy this video, or buy
 * the membership. It takes no focus, so Back still reaches the screen.
 */
class LimitedPopup(context: Context?, initWindowHeight: Int) : BasePopup(context, initWindowHeight) {

    private lateinit var buyTv: TextView
    private lateinit var buyMemberTv: TextView
    private var listener: Listener? = null

    override fun getLayoutId(): Int = R.layout.pop_limited_layout

    override fun initViews(v: View?) {
        isFocusable = false
        // Touches outside the popup do not dismiss it, so the close icon is its only dismiss path.
        isOutsideTouchable = false
        buyTv = v!!.findViewById(R.id.pop_limited_buy_tv)
        buyMemberTv = v.findViewById(R.id.pop_limited_buy_member_tv)
        v.findViewById<View>(R.id.pop_limited_close_iv).setOnClickListener {
            // dismiss runs before onClose, so the listener already sees the popup closed.
            dismiss()
            listener?.onClose()
        }
        buyTv.setOnClickListener { listener?.onBuy() }
        buyMemberTv.setOnClickListener { listener?.onBuyMember() }
    }

    fun setPrice(videoPrice: String, vipPrice: String) {
        // Prices are inserted as given: setPrice("9.9", "30") shows ¥9.9 购买本片 and ¥30 开通会员.
        buyTv.text = "¥$videoPrice 购买本片"
        buyMemberTv.text = "¥$vipPrice 开通会员"
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun onClose()

        fun onBuy()

        fun onBuyMember()
    }
}
