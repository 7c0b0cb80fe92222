/*
 * Shows a bottom share popup: initViews wires the friend, circle, cancel and background container
 * views to this popup as click listener, and onClick forwards each tap to shareListener, then
 * dismisses. shareListener must be assigned before any tap, and initViews must run before setTitle
 * or setCircleVisible. Reading an unassigned lateinit field throws.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brariro.hoo.R

class BottomSharePopup(context: Context?, initWindowHeight:Int) : BasePopup(context, initWindowHeight), View.OnClickListener {
    override fun getLayoutId() = R.layout.layout_watch_bottom_share_pop

    override fun initViews(view: View?) {
        val container = view?.findViewById<ConstraintLayout>(R.id.watch_bottom_share_pop_container)
        // The non-null assertion makes initViews throw if the view or the title view is absent.
        // The friend, cancel and container lookups just skip wiring when missing.
        titleTv = view?.findViewById(R.id.watch_bottom_share_pop_title_tv)!!
        val mFriendsTv = view?.findViewById<TextView>(R.id.watch_bottom_share_friend_tv)
        circleTv =  view?.findViewById<TextView>(R.id.watch_bottom_share_circle_tv)!!
        val mCancelTv =  view?.findViewById<TextView>(R.id.watch_bottom_share_pop_cancel)

        mFriendsTv?.setOnClickListener(this)
        circleTv.setOnClickListener(this)
        mCancelTv?.setOnClickListener(this)
        container?.setOnClickListener(this)
    }

    override fun onAfterBind(view: View?) {

    }

    fun setTitle(title:String) {
        titleTv?.setText(title)
    }

    lateinit var shareListener: ShareListener


    lateinit var titleTv:TextView
    lateinit var circleTv:TextView

    fun setCircleVisible(isShow :Boolean) {
        // The circle entry stays hidden whatever isShow says
            circleTv.visibility = View.GONE


    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.watch_bottom_share_friend_tv -> {
                shareListener.onFriends()
                dismiss()
            }
            R.id.watch_bottom_share_circle_tv -> {

                shareListener.onCircle()
                dismiss()
            }
            // A tap on the background container counts as a cancel, the same as the cancel button.
            R.id.watch_bottom_share_pop_container,
                R.id.watch_bottom_share_pop_cancel-> {
                shareListener.onCancel()
                dismiss()
            }
        }
    }

    interface ShareListener {
        fun onRebroadcast()

        fun onFriends()

        fun onCircle()

        fun onCancel()

    }
}
