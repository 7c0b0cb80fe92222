/*
 * Lets the user choose an app-wide text scale with a slider and previews it on two sample text
 * views. initView restores the previously saved slider position and scale. The slider callback
 * then keeps fontPosition and fontScale current and resizes the preview. Both values reach
 * preferences only when the user accepts the confirmation dialog, which warns that a restart is
 * needed; the activity then exits.
 */
package com.brariro.hoo.ui.activity.settings

import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.DialogUtils
import com.brariro.hoo.utils.Uiutils
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.brariro.hoo.viewmodel.NullViewModel
import com.brariro.hoo.weiget.FontSizeView
import com.brariro.hoo.weiget.StatusTitleBar
import unnamed.CommonDialog

/**
 * .description :字号
 */
class FontSizeActivity : BaseCompatActivity<NullViewModel>() {

    override fun initLayoutId(): Int {
        return R.layout.activity_font_size
    }

    /**
     * Defaults used when nothing is saved; position 1 matches scale 1.0 under the slider formula
     * (1 × 0.125 + 0.875).
     */
    private var fontScale: Float = 1.0F
    private var fontPosition = 1
    private var maxScale = 2.0
    private var defaultScale = 0.75


    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.font_size))
        mTitleBar.setRightConfirmText(getString(R.string.save))

        fontPosition = PreferenceImpl.getInstance().getInteger("font_size_position")
        // A stored position of -1 counts as no saved choice, leaving the slider and defaults
        // untouched.
        if (fontPosition != -1) {
            //设置滑块位置
            val fontSizeView = findViewById<FontSizeView>(R.id.font_size_seek_bar)
            fontSizeView.setDefaultPosition(fontPosition)
            // The scale is read only alongside a saved position, so the two stay paired.
            fontScale = PreferenceImpl.getInstance().getFloat("font_size_scale")
        }

    }


    override fun initListener() {
        mTitleBar.setOnTitleRightConfirmClickListener(object : StatusTitleBar.OnRightConfirmClickListener {
            override fun onRightConfirm() {
                DialogUtils.showCommonDialog(this@FontSizeActivity, "新的字体大小需要重启app才能生效", getString(R.string.cancel), getString(R.string.confirm),
                    object : CommonDialog.Listener {
                        override fun onConfirm(dialog: CommonDialog) {
                            // Preferences change only on confirm; cancelling just closes the
                            // dialog and keeps the old settings.
                            PreferenceImpl.getInstance().put("font_size_scale", fontScale)
                            PreferenceImpl.getInstance().put("font_size_position", fontPosition)

                            dialog.dismiss()
                            ActivityUtils.exitActivity(this@FontSizeActivity)
                        }

                        override fun onCancel(dialog: CommonDialog) {
                            dialog.dismiss()
                        }

                    })
            }
        })

        val fontSizeView = findViewById<FontSizeView>(R.id.font_size_seek_bar)

        fontSizeView.setChangeCallbackListener(object : FontSizeView.OnChangeCallbackListener {
            override fun onPositionChanged(position: Int) {
                fontPosition = position

                // Base size comes in pixels and is converted to sp, because the textSize setter
                // used in applyPreviewTextSize takes sp.
                val baseTextSize =
                    resources.getDimensionPixelSize(R.dimen.sp_stander)

                // Each step on the slider changes the scale by 0.125, starting at 0.875
                fontScale = (position.toDouble() * 0.125 + 0.875).toFloat()

                // Example: position 3 gives scale 1.25, so a 16 sp base previews at 20 sp.
                applyPreviewTextSize(fontScale * Uiutils.px2sp(this@FontSizeActivity, baseTextSize))
            }
        })

    }



    override fun initData() {
    }



    /**
     * Resizes only the two preview views; the rest of the app keeps its size until restart.
     */
    private fun applyPreviewTextSize(size: Float) {
        val rightTextView = findViewById<TextView>(R.id.font_size_preview_right_tv)
        rightTextView.textSize = size

        val leftTextView = findViewById<TextView>(R.id.font_size_preview_left1_tv)
        leftTextView.textSize = size
    }

}
