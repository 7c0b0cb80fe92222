/*
 * Lets the user pick up to nine pictures, type text, and send both as feedback. Picked media is
 * kept in two places: selectedMedia, used for uploads and previews, and the view model, whose
 * mediaLive feeds the grid. Picks and delete messages from EventBus change both lists at the same
 * position. On submit, pictures are uploaded one at a time through uploadResultLive, and each
 * returned string becomes a FeedBackBean. The text is then appended and the whole list is sent.
 * submitResultLive finishes the screen on success, and onDestroy undoes the EventBus registration
 * made in initView.
 */
package com.brariro.hoo.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.model.mine.FeedBackBean
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.KeyBoardUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.viewmodel.feedback.AdviceFeedbackViewModel

import kotlin.ExperimentalStdlibApi

import kotlinx.android.synthetic.main.activity_advice_feedback.*

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.FeedBackAdapter
import unnamed.GlideImageEngine
import unnamed.LoadingDialog
import unnamed.MessageEvent
import unnamed.UploadPicturesPopup

/**
 * FileName : AdviceFeedbackActivity
 */
class AdviceFeedbackActivity : BaseCompatActivity<AdviceFeedbackViewModel>() {
    override fun initLayoutId(): Int = R.layout.activity_advice_feedback

    /**
     * Created on first show and reused after that.
     */
    private var loadingDialog: LoadingDialog? = null

    @ExperimentalStdlibApi
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick changes nothing. Camera and gallery results are both appended to the
        // local list and to the view model's list, so positions stay aligned.
        if (resultCode == Activity.RESULT_OK) {
            // 909: camera, 188: gallery
            when (requestCode) {
                PictureConfig.REQUEST_CAMERA,
                PictureConfig.CHOOSE_REQUEST -> {
                    val list = PictureSelector.obtainMultipleResult(data)
                    selectedMedia.addAll(list)
                    viewModel.addSelectedMedia(PictureSelector.obtainMultipleResult(data))
                }
            }
        }
    }

    /**
     * Counts the pictures uploaded in the current submit, which is also the index of the next
     * picture to upload.
     */
    private var submittedCount = 0
    /**
     * Cleared at the start of each submit, so items from an earlier failed attempt are not sent
     * again.
     */
    private var feedBackList = mutableListOf<FeedBackBean>()

    /**
     * The text goes after any picture items, so pictures come first in the list that is sent.
     */
    fun submitFeedback() {
        // 102: text item
        if (advice_feedback_et.editableText.isNotEmpty())
            feedBackList.add(FeedBackBean(advice_feedback_et.editableText.toString(), 102))
        viewModel.submitFeedback(feedBackList)
    }

    /*
    *上传照片*/
    private var currentPath = ""

    /**
     * Must keep the same order as the view model's media, because uploads and deletions use shared
     * positions.
     */
    private var selectedMedia = mutableListOf<LocalMedia>()

    override fun initView() {
        EventBus.getDefault().register(this)
        mTitleBar.setTitleText(getString(R.string.advice_feedback))
        mAdapter = FeedBackAdapter(R.layout.item_advice_feedback)
        advice_feedback_rv.adapter = mAdapter
    }

    override fun initListener() {
        advice_feedback_submit.setOnClickListener {
            // Submit needs text or at least one picture; text made only of spaces still counts as
            // text.
            if (advice_feedback_et.editableText.toString().isEmpty() && selectedMedia.isEmpty()) {
                ToastUtils.showShort("提交内容不可为空")
                return@setOnClickListener
            }
            showLoadingDialog()
            feedBackList.clear()
            if (selectedMedia.isNotEmpty()) {
                // Uploads the pictures one at a time, starting with the first; each result in
                // uploadResultLive starts the next one.
                submittedCount = 0
                currentPath = selectedMedia[0].compressPath
                viewModel.uploadFile(currentPath)
            } else {
                submitFeedback()
            }
        }
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = mAdapter.data[position]
                // The item with id -1 opens the picture source popup; any other item opens the
                // preview at its position.
                if (item.id.toInt() == -1) {
                    KeyBoardUtils.closeKeybord(view, this@AdviceFeedbackActivity)
                    showUploadPicturesPop(this@AdviceFeedbackActivity, object : UploadPicturesPopup.Listener {
                        override fun onTakePhotoClick() {
                            // maxSelectNum keeps the total at nine: with 4 already picked, at most
                            // 5 more can be chosen.
                            PictureSelector.create(this@AdviceFeedbackActivity).openCamera(PictureMimeType.ofImage()).compress(true)
                                .loadImageEngine(GlideImageEngine.getInstance()).maxSelectNum(9 - selectedMedia.size).enableCrop(false)
                                .withAspectRatio(1, 1).forResult(PictureConfig.REQUEST_CAMERA)
                        }

                        override fun onAlbumClick() {
                            PictureSelector.create(this@AdviceFeedbackActivity).openGallery(PictureMimeType.ofImage()).compress(true)
                                .loadImageEngine(GlideImageEngine.getInstance()).maxSelectNum(9 - selectedMedia.size).enableCrop(false)
                                .withAspectRatio(1, 1).forResult(PictureConfig.CHOOSE_REQUEST)
                        }
                    })
                } else {
                    // The preview gets every compressed path, with the tapped position as the
                    // start.
                    val mlist = arrayListOf<String>()
                    selectedMedia.forEach {
                        mlist.add(it.compressPath)
                    }
                    ActivityUtils.startFeedBackPreviewActivity(this@AdviceFeedbackActivity, position, mlist)
                }
            }
        })
    }

    override fun initData() {
        // The grid shows whatever list the view model publishes, removals included.
        viewModel.mediaLive.observe(this, Observer<List<LocalMedia>> {
            mAdapter.setList(it)
        })
        viewModel.uploadResultLive.observe(this, Observer<BaseResult<String>> {
            // A success counts the picture and uploads the next one; a failure stops and is told,
            // and the next submit starts over. Feedback is submitted once every picture is uploaded.
            if (it.isSuccess) {
                // 100: picture item
                feedBackList.add(FeedBackBean(it.data, 100))
                submittedCount += 1
                // With three pictures, counts 1 and 2 upload indexes 1 and 2, and count 3 reaches
                // the size and submits.
                if (submittedCount >= selectedMedia.size) {
                    submitFeedback()
                } else {
                    currentPath = selectedMedia[submittedCount].compressPath
                    viewModel.uploadFile(currentPath)
                }
            } else {
                dismissLoadingDialog()
                ToastUtils.showShort(it.msg)
            }
        })
        // Any submit result closes the dialog; only a success shows the toast and finishes the
        // screen.
        viewModel.submitResultLive.observe(this, Observer<BaseResult<Void>> {
            dismissLoadingDialog()
            if (!it.isSuccess) {
                ToastUtils.showShort(it.msg)
                return@Observer
            }
            ToastUtils.showShort(getString(R.string.feedback_succeed))
            finish()
        })
    }

    fun showLoadingDialog() {
        if (loadingDialog == null) loadingDialog = LoadingDialog(this)
        loadingDialog?.show()
    }

    fun dismissLoadingDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private lateinit var mAdapter: FeedBackAdapter

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        // Only "delete_picture" is handled. Its data is read as a position and removed from both
        // lists, which keeps them aligned. Other types and a null event are ignored.
        when (event?.type) {
            "delete_picture" -> {
                selectedMedia.removeAt(event.data as Int)
                viewModel.removeMedia(event.data as Int)
            }
        }
    }
}
