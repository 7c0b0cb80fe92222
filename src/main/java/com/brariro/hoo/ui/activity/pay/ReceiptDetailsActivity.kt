package com.brariro.hoo.ui.activity.pay

import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.viewmodel.pay.PaySucceedViewModel
import com.brariro.hoo.weiget.StatusTitleBar
import com.yalantis.ucrop.view.CropImageView

import unnamed.GlideImageEngine

class ReceiptDetailsActivity : BaseCompatActivity<PaySucceedViewModel>(){
    /**
     * The value is set in initView and read in initData, so initView must run first.
     */
    private lateinit var receiptPic: String

    override fun initView() {
        // The "receiptPic" extra must be present. A null value here fails at runtime because the
        // property is non-null.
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
        mTitleBar.setMOnTitleRightConfirmClickListener(TitleRightConfirmListener())
    }

    override fun initData() {
        // The receipt is loaded into a CropImageView, so the image comes from the receiptPic path
        // or URL.
        GlideImageEngine.getInstance().loadImage(this,receiptPic,findViewById<CropImageView>(R.id.receipt_details_iv))
    }

    class TitleRightConfirmListener: StatusTitleBar.OnRightConfirmClickListener{
        override fun onRightConfirm() {
        }
    }


}
