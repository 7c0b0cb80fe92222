/*
 * Shows and edits the user's basic profile: the nickname text and the avatar image, both bound to
 * the view model's user data, which is reloaded on every resume. Tapping the avatar opens a popup
 * offering camera or gallery, and each choice starts a single-image picker with compression and
 * 1:1 crop. The picker's result comes back through onActivityResult, which uploads each compressed
 * path. The upload is a two-step chain: the upload result's data is passed to updateAvatar, and
 * the local file is redrawn only when both steps succeed. Nickname changes made elsewhere arrive
 * as EventBus messages, so the registration in initView must be matched by unregistering in
 * onDestroy.
 */
package com.brariro.hoo.ui.activity.settings

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.viewmodel.settings.BasicInformationViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.GlideImageEngine
import unnamed.MessageEvent
import unnamed.UploadPicturesPopup

class BasicInformationActivity :
    BaseCompatActivity<BasicInformationViewModel>(), View.OnClickListener {
    override fun initView() {
        EventBus.getDefault().register(this)
        mTitleBar.setTitleText(getString(R.string.basic_information))
    }

    override fun initListener() {
        findViewById<View>(R.id.basic_information_improvement_avatar_iv)
            .setOnClickListener(this)
        findViewById<View>(R.id.basic_information_user_name_tv)
            .setOnClickListener(this)
        findViewById<View>(R.id.basic_information_improvement_tv)
            .setOnClickListener(this)
    }

    override fun initData() {
        // Each update replaces the name text, but the image is reloaded only when avatar is
        // non-null, so a null avatar leaves the current image in place.
        viewModel.user.observe(this, {
            val nameTv = findViewById<TextView>(R.id.basic_information_user_name_tv)
            nameTv.text = it.nickName
            it.avatar?.let { avatarPath ->
                GlideImageEngine.getInstance().loadAvatarImage(
                    this, avatarPath,
                    findViewById(R.id.basic_information_improvement_avatar_iv)
                )
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume lets edits made in screens launched from here show up on
        // return, because the reload feeds the user observer set in initData.
        viewModel.loadUserInfo()
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_basic_information
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.basic_information_improvement_avatar_iv -> {
                showUploadPicturesPop(this, object : UploadPicturesPopup.Listener {
                    override fun onTakePhotoClick() {
                        // The camera and album paths differ only in openCamera versus openGallery
                        // and the request code. onActivityResult uses that request code to tell
                        // them apart, and both lead to the same upload.
                        PictureSelector.create(this@BasicInformationActivity)
                            .openCamera(PictureMimeType.ofImage())
                            .loadImageEngine(GlideImageEngine.getInstance())
                            .selectionMode(PictureConfig.SINGLE)
                            .compress(true)
                            .enableCrop(true)// 是否裁剪
                            .withAspectRatio(1, 1)// 长宽比
                            .forResult(PictureConfig.REQUEST_CAMERA)
                    }

                    override fun onAlbumClick() {
                        PictureSelector.create(this@BasicInformationActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .loadImageEngine(GlideImageEngine.getInstance())
                            .selectionMode(PictureConfig.SINGLE)
                            .compress(true)
                            .enableCrop(true)// 是否裁剪
                            .withAspectRatio(1, 1)// 长宽比
                            .forResult(PictureConfig.CHOOSE_REQUEST)
                    }
                })
            }
            R.id.basic_information_improvement_tv -> {
                // The nickname is read from the view rather than the view model, so it may be a
                // value set by onMessageEvent before the next reload.
                val content = findViewById<TextView>(R.id.basic_information_user_name_tv)
                    .text.toString()
                ActivityUtils.startImproveCertificationInformationActivity(this, content)
            }
            R.id.basic_information_user_name_tv -> {
                val userName = findViewById<TextView>(R.id.basic_information_user_name_tv)
                    .text.toString()
                ActivityUtils.startModifyUserNameActivity(
                    this,
                    userName,
                    getString(R.string.nick_name),
                    getString(R.string.nick_name_hint)
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register(this) call in initView, so this activity stops receiving events
        // once destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Assigned only in onActivityResult; because it is lateinit, reading it before a picker result
     * has arrived throws.
     */
    lateinit var selectList: List<LocalMedia>

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks return a different result code and are ignored, so no upload starts.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        Log.i("max", "压缩::" + media.compressPath);
                        Log.i("max", "原图::" + media.path);
                        Log.i("max", "裁剪::" + media.cutPath);
                        Log.i("max", "是否开启原图::" + media.isOriginal);
                        Log.i("max", "原图路径::" + media.originalPath);
                        Log.i("max", "Android Q 特有Path::" + media.androidQToPath);
                        // The compressed path is used because compress(true) was set on both
                        // pickers. In single selection mode the list holds the one picked image,
                        // so one upload chain starts per pick.
                        uploadAvatar(media.compressPath)
                    }
                }
                PictureConfig.REQUEST_CAMERA -> {
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        Log.i("max", "压缩::" + media.compressPath);
                        Log.i("max", "原图::" + media.path);
                        Log.i("max", "裁剪::" + media.cutPath);
                        Log.i("max", "是否开启原图::" + media.isOriginal);
                        Log.i("max", "原图路径::" + media.originalPath);
                        Log.i("max", "Android Q 特有Path::" + media.androidQToPath);
                        uploadAvatar(media.compressPath)
                    }
                }
            }
        }
    }

    private fun uploadAvatar(path: String) {
        // Each call adds a new observation tied to this activity's lifecycle. The local path is
        // kept so the avatar can be redrawn from it after the server confirms.
        viewModel.uploadAvatarFile(path).observe(this, UploadObserver(this, path))
    }

    private class UploadObserver(
        private val activity: BasicInformationActivity,
        private val path: String
    ) : Observer<BaseResult<String>> {
        override fun onChanged(it: BaseResult<String>?) {
            // Only a successful upload goes on to updateAvatar, and its data is passed as the new
            // avatar value; a failed upload ends the chain with no visible change.
            if (it!!.isSuccess) {
                activity.viewModel
                    .updateAvatar(it.data)
                    .observe(activity, AvatarObserver(this))
            }
        }

        /**
         * Keeps a reference to the outer observer to reach its activity and local path, since this
         * nested, non-inner class cannot reach an outer instance by itself.
         */
        class AvatarObserver(private val upload: UploadObserver) : Observer<BaseResult<Void>> {
            /**
             * Once the server accepts it, redraws the avatar from the local file stored by the
             * upload observer, not from the uploaded result.
             */
            override fun onChanged(t: BaseResult<Void>?) {
                if (t!!.isSuccess) GlideImageEngine.getInstance().loadAvatarImage(
                    upload.activity, upload.path,
                    upload.activity.findViewById(R.id.basic_information_improvement_avatar_iv)
                )
            }
        }
    }

    /**
     * Delivered on the main thread, so the TextView can be set directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        event?.let {
            // Only the "BASIC_INFORMATION_NAME" type is handled, and its data must be a String or
            // the cast throws; other types are ignored.
            when (event.type) {
                "BASIC_INFORMATION_NAME" -> {
                    val nameTv = findViewById<TextView>(R.id.basic_information_user_name_tv)
                    nameTv.text = (event.data as String)
                }
                else -> {
                }
            }
        }
    }
}
