/*
 * Popup on layout_watch_end_share_pop that forwards friends, circle and rebroadcast taps to a
 * BottomSharePopup.ShareListener. Only the rebroadcast tap dismisses the popup before calling the
 * listener.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brariro.hoo.R

class SharePopup(context: Context?, initWindowHeight: Int) : BasePopup(context,initWindowHeight) {

    /**
     * Must be assigned before any tap, or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var mSharePopListener: BottomSharePopup.ShareListener
    private  lateinit var mCircleTv: TextView
    override fun getLayoutId(): Int {

        return R.layout.layout_watch_end_share_pop

    }

    override fun initViews(v: View?) {
        val friendsTv = v?.findViewById<TextView>(R.id.me_friends_tv)
        // A null root or missing me_circle_tv throws here through !!.
        mCircleTv = v?.findViewById<TextView>(R.id.me_circle_tv)!!
        val rebroadcastTv = v?.findViewById<LinearLayout>(R.id.rl_rebroadcast)
        friendsTv?.setOnClickListener {
            mSharePopListener.onFriends()
        }
        mCircleTv.setOnClickListener {
            mSharePopListener.onCircle()
        }
        rebroadcastTv?.setOnClickListener {
            dismiss()
            mSharePopListener.onRebroadcast()
        }
    }

    override fun onAfterBind(v: View?) {

    }

    /**
     * Valid only after initViews has run, since mCircleTv is lateinit.
     */
    fun setCircleVisible(isShow: Boolean){
        mCircleTv.visibility  = if (isShow) View.VISIBLE else View.GONE;
    }
}
