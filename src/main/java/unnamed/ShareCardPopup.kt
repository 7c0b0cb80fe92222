/*
 * Bottom share sheet that shows a card picture above three choices. initViews binds the picture
 * view and the three taps; after that the caller supplies the picture with setBitmap and the
 * receiver with setListener. Each tap dismisses the sheet first and only then calls the matching
 * SharePopupListener method. With no listener set, a tap only closes the sheet.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.brariro.hoo.R

/**
 * Share sheet for a business card picture: the picture above WeChat friends, moments and cancel.
 * Each choice closes the sheet (before sharing, which may recycle the picture), then is reported.
 */
class ShareCardPopup(context: Context?, initWindowHeight: Int) : BasePopup(context, initWindowHeight) {

    /**
     * lateinit, so calling setBitmap before initViews throws UninitializedPropertyAccessException.
     */
    private lateinit var cardIv: ImageView
    private var listener: SharePopupListener? = null

    override fun getLayoutId(): Int = R.layout.pop_share_card_layout

    override fun initViews(v: View?) {
        cardIv = v!!.findViewById(R.id.pop_share_card_iv)
        v.findViewById<View>(R.id.pop_share_card_friends_tv).setOnClickListener {
            dismiss()
            listener?.onFriends()
        }
        v.findViewById<View>(R.id.pop_share_card_circle_tv).setOnClickListener {
            dismiss()
            listener?.onCircle()
        }
        v.findViewById<View>(R.id.pop_share_card_cancel_tv).setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
    }

    fun setBitmap(bitmap: Bitmap) {
        cardIv.setImageBitmap(bitmap)
    }

    fun setListener(listener: SharePopupListener) {
        this.listener = listener
    }

    interface SharePopupListener {
        fun onFriends()

        fun onCircle()

        fun onCancel()
    }
}
