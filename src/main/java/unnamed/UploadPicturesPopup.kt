/*
 * A popup offering take photo, album and cancel. initViews wires the root and all three options to
 * this class's onClick. The photo and album options call the Listener and then dismiss. Cancel, or
 * a tap on the root layout, only dismisses. mUploadPicturesPopListener must be assigned before the
 * photo or album option is tapped.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brariro.hoo.R

/**
 * 上传图片弹出窗
 */
class UploadPicturesPopup (context: Activity?, initWindowHeight: Int) : BasePopup(context, initWindowHeight), View.OnClickListener {


    /**
     * Holds the Activity given to the constructor; it may be null.
     */
    var activity: Activity? = null

    /**
     * Reading this before assignment, on a photo or album tap, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mUploadPicturesPopListener: Listener

    init {
        activity = context
    }

    override fun getLayoutId(): Int {
        return R.layout.pop_upload_pictures_layout
    }

    override fun initViews(contentView: View?) {
        // Safe calls mean that with a null content view or a missing id, that view simply gets no
        // click listener.
        val mLayoutRoot: ConstraintLayout? = contentView?.findViewById(
            R.id.pop_upload_pictures_layout_root
        )

        val mCancelTv: TextView? = contentView?.findViewById(
            R.id.pop_upload_pictures_cancel_tv
        )

        val mTakePhotoTv: TextView? = contentView?.findViewById(
            R.id.pop_upload_pictures_take_photo_tv
        )

        val mAlbumTv: TextView? = contentView?.findViewById(
            R.id.pop_upload_pictures_album_tv
        )

        mLayoutRoot?.setOnClickListener(this)
        mCancelTv?.setOnClickListener(this)
        mTakePhotoTv?.setOnClickListener(this)
        mAlbumTv?.setOnClickListener(this)
    }

    /**
     * All clicks are already wired in initViews.
     */
    override fun onAfterBind(contentView: View?) {

    }

    override fun onClick(v: View?) {
        // The listener runs before dismiss, so it acts while the popup is still showing.
        when (v?.id) {
            R.id.pop_upload_pictures_cancel_tv,
            R.id.pop_upload_pictures_layout_root -> {
                dismiss()
            }
            R.id.pop_upload_pictures_take_photo_tv -> {
                mUploadPicturesPopListener.onTakePhotoClick()
                dismiss()
            }
            R.id.pop_upload_pictures_album_tv -> {
                mUploadPicturesPopListener.onAlbumClick()
                dismiss()
            }
        }
    }

    //交给回调处理
    interface Listener {

        fun onTakePhotoClick()

        fun onAlbumClick()

    }
}
