/*
 * Displays a receipt image passed as the receiptPic extra and lets the user save it to the device
 * gallery. initView reads the extra and styles the title bar's cancel and right-confirm buttons,
 * and initData loads the picture into the image view. initListener attaches
 * TitleRightConfirmListener to the right-confirm button. That listener loads the same source again
 * as a bitmap through Glide, writes it as a PNG into MediaStore and reports the outcome with a
 * toast.
 */
package com.brariro.hoo.ui.activity.pay

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.viewmodel.pay.PaySucceedViewModel
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.weiget.StatusTitleBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.yalantis.ucrop.view.CropImageView

import unnamed.GlideImageEngine

class ReceiptDetailsActivity : BaseCompatActivity<PaySucceedViewModel>(){
    /**
     * Assigned in initView and read later by initData and the save listener, so both depend on
     * initView running first.
     */
    private lateinit var receiptPic: String

    override fun initView() {
        receiptPic = intent.getStringExtra("receiptPic")

        mTitleBar.setCancelVisibility(true)
        mTitleBar.setCancelText(getString(R.string.quit))
        mTitleBar.setCancelColor(resources.getColor(R.color.color_cd3301))
        mTitleBar.setCancelBg(R.drawable.bg_common_stroke_cd3031_radius_4_shape)

        mTitleBar.setRightConfirmText(getString(R.string.save_local_album))
        mTitleBar.setRightConfirmColor(resources.getColor(R.color.color_cd3301))
        mTitleBar.setRightConfirmBg(R.drawable.bg_common_stroke_cd3031_radius_4_shape)
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_receipt_details
    }

    override fun initListener() {
        mTitleBar.setOnTitleRightConfirmClickListener(TitleRightConfirmListener())
    }

    override fun initData() {
        GlideImageEngine.getInstance().loadImage(this,receiptPic,findViewById<CropImageView>(R.id.receipt_details_iv))
    }

    /** Saves the receipt picture into the device's pictures through MediaStore. */
    inner class TitleRightConfirmListener: StatusTitleBar.OnRightConfirmClickListener{
        override fun onRightConfirm() {
            // The image is fetched again as a Bitmap instead of being read from the on-screen
            // view. Only one of onResourceReady or onLoadFailed delivers the outcome for a given
            // load.
            Glide.with(this@ReceiptDetailsActivity).asBitmap().load(receiptPic).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val values = ContentValues().apply {
                        // The millisecond timestamp gives each save its own file name, in the form
                        // receipt_<millis>.png, so repeated saves do not reuse a name.
                        put(MediaStore.Images.Media.DISPLAY_NAME, "receipt_${System.currentTimeMillis()}.png")
                        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                        put(MediaStore.Images.Media.WIDTH, resource.width)
                        put(MediaStore.Images.Media.HEIGHT, resource.height)
                    }
                    // insert returns null when the provider does not create the row, and the next
                    // line reports that case as a failure.
                    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    // saved is true only if the row exists, an output stream opens and compress
                    // returns true. use closes the stream on every path. The quality value 100 has
                    // no effect for PNG, which is lossless.
                    val saved = uri != null && contentResolver.openOutputStream(uri)?.use { resource.compress(Bitmap.CompressFormat.PNG, 100, it) } == true
                    ToastUtils.showShort(if (saved) R.string.save_local_album_succeed else R.string.save_local_album_failed)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    ToastUtils.showShort(R.string.save_local_album_failed)
                }

                // Nothing needs releasing here, because the bitmap is used only inside
                // onResourceReady.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }


}
