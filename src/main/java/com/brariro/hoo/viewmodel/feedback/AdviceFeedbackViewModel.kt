/*
 * Backs a feedback screen by keeping a picked-media list that ends in an id -1 placeholder (the
 * add slot) until it holds nine real items, uploading one file at a time as multipart form data,
 * and submitting feedback entries as a JSON body. Media edits are posted through mediaData, while
 * upload and submit run inside launchGo and post the server result to a LiveData that is also
 * returned to the caller.
 */
package com.brariro.hoo.viewmodel.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.mine.FeedBackBean
import com.brariro.hoo.utils.LogUtils
import java.io.File
import kotlin.ExperimentalStdlibApi
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import unnamed.ApiService
import unnamed.ErrorType
import unnamed.RetrofitClient

class AdviceFeedbackViewModel : BaseViewModel() {

    private var selectedMedia: MutableList<LocalMedia> = mutableListOf()
    private var mediaData: MutableLiveData<List<LocalMedia>> = MutableLiveData()
    var mediaLive: LiveData<List<LocalMedia>> = mediaData

    private val uploadResult: MutableLiveData<BaseResult<String>> = MutableLiveData()
    var uploadResultLive: LiveData<BaseResult<String>> = uploadResult

    private val submitResult: MutableLiveData<BaseResult<Void>> = MutableLiveData()
    val submitResultLive: MutableLiveData<BaseResult<Void>> = submitResult

    /**
     * Seeds the list with the placeholder, so the list is never empty and the index arithmetic in
     * addSelectedMedia works.
     */
    init {
        val local = LocalMedia()
        local.id = -1
        selectedMedia.add(local)
        mediaData.postValue(selectedMedia)
    }

    @ExperimentalStdlibApi
    fun addSelectedMedia(select: List<LocalMedia>) {
        // Inserts before the last slot, keeping the placeholder at the end; for example,
        // [placeholder] plus three picks gives three items then the placeholder.
        selectedMedia.addAll(selectedMedia.size - 1, select)
        // An empty select throws here.
        LogUtils.e(select.first().id.toString())
        // Size 10 means nine real items plus the placeholder, so the add slot is dropped.
        if (selectedMedia.size == 10) {
            selectedMedia.removeAt(selectedMedia.lastIndex)
        }
        mediaData.postValue(selectedMedia)
    }

    fun removeMedia(position: Int) {
        selectedMedia.removeAt(position)
        // Below nine media the placeholder is put back at the end.
        if (selectedMedia.last().id != -1L) selectedMedia.add(LocalMedia().apply { id = -1 })
        mediaData.postValue(selectedMedia)
    }

    /**
     * Every call posts into the same uploadResult, so one observer sees each upload's outcome in
     * turn.
     */
    fun uploadFile(path: String): MutableLiveData<BaseResult<String>> {
        val file = File(path)
        val requestBody = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            file
        )
        val body = MultipartBody.Part.createFormData("file", file.name, requestBody)
        launchGo({
            uploadResult.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .uploadImage(body)
            )
        }, isShowLoading = false, requestCallback = {
            uploadResult.postValue(BaseResult("网络错误", ErrorType.NETWORK_ERROR.code(), ""))
        })
        return uploadResult
    }

    /**
     * Unlike uploadFile, no requestCallback is passed, so a failed request posts nothing to
     * submitResult.
     */
    fun submitFeedback(feedList: List<FeedBackBean>): MutableLiveData<BaseResult<Void>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(feedList))
        launchGo({
            submitResult.postValue(RetrofitClient.getInstance().createService(ApiService::class.java).submitFeedback(body))
        }, isShowLoading = false)
        return submitResult
    }
}
