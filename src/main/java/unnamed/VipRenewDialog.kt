/*
 * Popup whose contents the caller fills in after initViews: setTips writes the expiry line and the
 * two earning amounts, and setListener registers the renew receiver. One onClick handles three
 * views by id, so any other id does nothing.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.utils.DateUtils

/**
 * 会员到期提醒: the expiry date and what members and non-members can earn, with a renew entry.
 * Renew reports to the listener, then the popup closes; close or a tap on the dimmed area only
 * closes it.
 */
class VipRenewDialog(context: Context?, initWindowHeight: Int) : BasePopup(context, initWindowHeight),
    View.OnClickListener {

    private lateinit var expireTv: TextView
    private lateinit var tipsTv: TextView
    private var listener: Listener? = null

    override fun getLayoutId(): Int {
        return R.layout.pop_vip_renew_layout
    }

    override fun initViews(v: View?) {
        // A null view makes !! throw before any field is set.
        expireTv = v?.findViewById(R.id.pop_vip_renew_expire_tv)!!
        tipsTv = v.findViewById(R.id.pop_vip_renew_tips_tv)
        // Because the root is clickable, a tap that no child consumes reaches onClick with the
        // root's id.
        v.findViewById<View>(R.id.pop_vip_renew_root).setOnClickListener(this)
        v.findViewById<View>(R.id.pop_vip_renew_renew_tv).setOnClickListener(this)
        v.findViewById<View>(R.id.pop_vip_renew_close_tv).setOnClickListener(this)
    }

    /**
     * @param expireTime 到期时间 (epoch milliseconds)
     * @param normalTips 非会员可赚金额
     * @param vipTips 会员可赚金额
     */
    fun setTips(expireTime: String, normalTips: String, vipTips: String) {
        // expireTime is handed to DateUtils unchanged; its parsing and formatting are decided
        // there.
        expireTv.text = "您的会员将于" + DateUtils.stringToDateNosss(expireTime) + "到期"
        // The amounts are inserted as given, so they must already be formatted; "\n" puts the
        // member line under the non-member line.
        tipsTv.text = "非会员分享视频有机会赚" + normalTips + "元\n会员分享视频有机会赚" + vipTips + "元"
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.pop_vip_renew_renew_tv -> {
                // The listener runs while the popup is still showing; with no listener set, the
                // tap only closes it.
                listener?.onRenewClick()
                dismiss()
            }
            R.id.pop_vip_renew_close_tv,
            R.id.pop_vip_renew_root -> {
                dismiss()
            }
        }
    }

    interface Listener {
        fun onRenewClick()
    }
}
