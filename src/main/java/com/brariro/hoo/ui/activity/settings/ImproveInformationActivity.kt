/*
 * Collects account details on one screen, showing only the ID number fields for a personal account
 * and adding company name, legal person name and business licence for any other type. Each text
 * row opens ModifyUserNameActivity with the current value and an event key. The edited text comes
 * back as an EventBus MessageEvent, goes into the view model, and LiveData observers write it into
 * the matching TextView. Each image row opens a camera-or-album popup with its own request code,
 * and onActivityResult uses that code to pick the ImageView that shows the cropped picture.
 * Leaving the screen always goes through a confirmation dialog.
 */
package com.brariro.hoo.ui.activity.settings

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.DialogUtils
import com.brariro.hoo.viewmodel.settings.ImproveInformationViewModel
import com.brariro.hoo.weiget.StatusTitleBar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AccountType
import unnamed.CommonDialog
import unnamed.GlideImageEngine
import unnamed.MessageEvent
import unnamed.UploadPicturesPopup

/**
 *  完善信息页面
 */
class ImproveInformationActivity :
    BaseCompatActivity<ImproveInformationViewModel>(),
    View.OnClickListener {

    /**
     * Set from the launching intent in initView and compared only in initData. A missing extra
     * gives 0, which gets the personal layout only if it equals AccountType.PERSONAL.type; any
     * other value gets the company layout.
     */
    private var type = 0

    /**
     * Request codes flow through pickPicture into PictureSelector.forResult and are matched again
     * in onActivityResult to choose the target ImageView, so the three values must stay distinct.
     */
    val requestCodeFront = 1000
    val requestCodeRear = 1001
    val requestCodeLicense = 1002

    override fun initView() {
        // Paired with unregister(this) in onDestroy. onMessageEvent only receives events between
        // the two calls.
        EventBus.getDefault().register(this)
        // initData branches on this value, so it must be read before initData runs.
        type = intent.getIntExtra("improve_information_type", 0)
    }

    override fun initListener() {
        mTitleBar.mOnTitleBackClickListener =
            object : StatusTitleBar.OnTitleBackClickListener {
                override fun onBackClick() {
                    onBackPressed()
                }
            }
        findViewById<ConstraintLayout>(R.id.improve_information_company_name_cl).setOnClickListener(
            this
        )
        findViewById<ConstraintLayout>(R.id.improve_information_legal_person_name_cl).setOnClickListener(
            this
        )
        findViewById<ConstraintLayout>(R.id.improve_information_id_number_cl).setOnClickListener(
            this
        )
        findViewById<ImageView>(R.id.improve_information_id_front_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.improve_information_id_rear_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.improve_information_business_license_iv).setOnClickListener(
            this
        )
    }

    override fun initData() {
        // Both branches set the same three rows, one to GONE and the other to VISIBLE. The ID
        // number title differs between them and is routed through the view model so that the
        // observer below renders it.
        if (type == AccountType.PERSONAL.type) {
            mTitleBar.setTitleText(getString(R.string.personal_information))
            findViewById<ConstraintLayout>(R.id.improve_information_company_name_cl).visibility =
                View.GONE
            findViewById<ConstraintLayout>(R.id.improve_information_legal_person_name_cl).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.improve_information_business_license_ll).visibility =
                View.GONE
            viewModel.postIdNumberTitle(getString(R.string.id_number_name))
        } else {
            mTitleBar.setTitleText(getString(R.string.company_information))
            findViewById<ConstraintLayout>(R.id.improve_information_company_name_cl).visibility =
                View.VISIBLE
            findViewById<ConstraintLayout>(R.id.improve_information_legal_person_name_cl).visibility =
                View.VISIBLE
            findViewById<LinearLayout>(R.id.improve_information_business_license_ll).visibility =
                View.VISIBLE
            viewModel.postIdNumberTitle(getString(R.string.legal_person_id_number_name))
        }
        // The observers are attached after postIdNumberTitle, but LiveData hands its latest value
        // to a newly active observer, so the title posted above still reaches the TextView.
        viewModel.idNumberTitleValue.observe(this,
            Observer {
                findViewById<TextView>(R.id.improve_information_id_number_title_tv).text = it
            })
        // The ID number, company name and legal person values are filled only by onMessageEvent,
        // after ModifyUserNameActivity posts an edit back.
        viewModel.idNumberValue.observe(this,
            Observer {
                findViewById<TextView>(R.id.improve_information_id_number_content_tv).text = it
            })
        viewModel.companyNameValue.observe(this,
            Observer {
                findViewById<TextView>(R.id.improve_information_company_name_tv).text = it
            })
        viewModel.legalPersonNameValue.observe(this,
            Observer {
                findViewById<TextView>(R.id.improve_information_legal_person_name_tv).text = it
            })
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_improve_information
    }

    override fun onClick(v: View?) {
        // The base handler runs first, then the clicked view's id picks a branch; a null view or
        // an unlisted id does nothing here.
        super.onClick(v)
        when (v?.id) {
            // 企业名称
            R.id.improve_information_company_name_cl -> {
                // The current text is passed in as the starting value. The last argument is the
                // event key that ModifyUserNameActivity posts back, and it must equal a key
                // handled in onMessageEvent.
                val companyName =
                    findViewById<TextView>(R.id.improve_information_company_name_tv).text.toString()
                val title = getString(R.string.company_name)
                val hint = getString(R.string.company_name_hint)
                ActivityUtils.startModifyUserNameActivity(
                    this, companyName, title, hint, "improve_information_company_name"
                )
            }
            // 法人姓名
            R.id.improve_information_legal_person_name_cl -> {
                val legalPersonName =
                    findViewById<TextView>(R.id.improve_information_legal_person_name_tv).text.toString()
                val title = getString(R.string.legal_person_name)
                val hint = getString(R.string.legal_person_name_hint)
                ActivityUtils.startModifyUserNameActivity(
                    this, legalPersonName, title, hint, "improve_information_legal_person"
                )
            }
            // 证件号
            R.id.improve_information_id_number_cl -> {
                val idNumber =
                    findViewById<TextView>(R.id.improve_information_id_number_content_tv).text.toString()
                // The title is taken from the TextView rather than a resource, so it carries the
                // personal or legal person wording set in initData.
                val title =
                    findViewById<TextView>(R.id.improve_information_id_number_title_tv).text.toString()
                val hint = getString(R.string.id_number_hint)
                ActivityUtils.startModifyUserNameActivity(
                    this, idNumber, title, hint, "improve_information_id_number"
                )
            }
            //法人证件正面照
            R.id.improve_information_id_front_iv -> {
                pickPicture(requestCodeFront)
            }
            //法人证件反面照
            R.id.improve_information_id_rear_iv -> {
                pickPicture(requestCodeRear)
            }
            //营业执照
            R.id.improve_information_business_license_iv -> {
                pickPicture(requestCodeLicense)
            }
        }


    }

    /**
     * The camera and album choices both use the same request code, so either result lands in the
     * same ImageView. Both crop to 16:9 with single selection, which is why onActivityResult reads
     * cutPath.
     */
    private fun pickPicture(requestCode: Int) {
        showUploadPicturesPop(this, object : UploadPicturesPopup.Listener {

            //跳转相机
            override fun onTakePhotoClick() {
                PictureSelector.create(this@ImproveInformationActivity)
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideImageEngine.getInstance())
                    .selectionMode(PictureConfig.SINGLE) // 单选
                    .enableCrop(true)// 是否裁剪 true or false
                    .withAspectRatio(16, 9)// 裁剪比例
                    .forResult(requestCode) //结果回调onActivityResult requestCode
            }

            //跳转相册
            override fun onAlbumClick() {
                PictureSelector.create(this@ImproveInformationActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideImageEngine.getInstance())
                    .selectionMode(PictureConfig.SINGLE) // 单选
                    .enableCrop(true)// 是否裁剪 true or false
                    .withAspectRatio(16, 9)// 裁剪比例
                    .forResult(requestCode) //结果回调onActivityResult requestCode
            }
        })
    }

    // 选择图片回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is read whatever the result code is. For a matching request code, every entry's
        // cropped path is loaded into that code's ImageView, and with single selection that is one
        // image. Other request codes are ignored.
        val selectList = PictureSelector.obtainMultipleResult(data)
        // 法人身份证正面
        when (requestCode) {
            requestCodeFront -> {
                for (media in selectList) {
                    GlideImageEngine.getInstance().loadImage(
                        this,
                        media.cutPath,
                        findViewById(R.id.improve_information_id_front_iv)
                    )
                }
            }
            // 法人身份证反面
            requestCodeRear -> {
                for (media in selectList) {
                    GlideImageEngine.getInstance().loadImage(
                        this,
                        media.cutPath,
                        findViewById(R.id.improve_information_id_rear_iv)
                    )
                }
            }
            // 营业执照
            requestCodeLicense -> {
                for (media in selectList) {
                    GlideImageEngine.getInstance().loadImage(
                        this,
                        media.cutPath,
                        findViewById(R.id.improve_information_business_license_iv)
                    )
                }
            }
        }
    }

    /**
     * Both the system back action and the title bar back button reach this method. Only confirming
     * the dialog calls finish; cancelling just dismisses the dialog and keeps the entered data.
     */
    override fun onBackPressed() {
        DialogUtils.showCommonDialog(
            this,
            "请确定放弃填写信息?",
            "取消",
            "确定",
            object : CommonDialog.Listener {
                override fun onConfirm(dialog: CommonDialog) {
                    dialog.dismiss()
                    finish()
                }

                override fun onCancel(dialog: CommonDialog) {
                    dialog.dismiss()
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    // 事件接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        // A null event or an unknown type falls through with no effect. The keys must match those
        // passed to startModifyUserNameActivity in onClick. data is cast to String, so a matching
        // event with non-String data throws.
        when (event?.type) {
            "improve_information_id_number" -> {
                viewModel.postIdNumber(event.data as String)
            }
            "improve_information_company_name" -> {
                viewModel.postCompanyName(event.data as String)
            }
            "improve_information_legal_person" -> {
                viewModel.postLegalPersonName(event.data as String)
            }
        }
    }
}
