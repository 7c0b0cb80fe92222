package com.brariro.hoo.viewmodel.settings

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.utils.manager.LoginManager
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.q10

class BasicInformationViewModel : BaseViewModel() {
    private var userData = q10<UserBean>()
    var user: LiveData<UserBean> = userData
    // 1.定义接口返回的数据类型
    private val uploadResult = q10<BaseResult<String>>()
    private val avatarResult = q10<BaseResult<Void>>()
    private val nickNameResult = q10<BaseResult<Void>>()

    fun loadUserInfo(){
        this.launchOutUi({
            // The user is read from the local database for the current login's userId, not fetched
            // from the server.
            this.userData.p(AppDatabase.getInstance().searchHistoryDao().getUserById(LoginManager.getInstance().userId))
        })
    }

    /**
     * Every call returns the same uploadResult instance rather than a new one per upload.
     */
    fun uploadAvatarFile(path: String): q10<BaseResult<String>> {
        val file = File(path)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The file goes under the form field "file", named by its last path segment; for example,
        // "/sdcard/a.jpg" is sent as "a.jpg".
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        launchGo(
            {
                // 启动异步操作（返回BaseResult<String>类型数据，来自服务器返回的data）
                val result = RetrofitClient.getInstanceLazy()
                    .createService(ApiService::class.java)
                    .uploadImage(body)
                uploadResult.p(result)
            },
        )
        return uploadResult
    }
    fun updateAvatar(avatar:String) : q10<BaseResult<Void>>
    {
        launchGo(
            {
                val result = RetrofitClient.getInstanceLazy()
                    .createService(ApiService::class.java)
                    .updateAvatar(avatar)
                avatarResult.p(result)
                // Local records change only after the server reports success, so a failed request
                // leaves the stored avatar as it was.
                if(result.isSuccess())
                    launchOutUi({
                        val fUser = AppDatabase.getInstance().searchHistoryDao().getUserById(LoginManager.getInstance().userId)
                        fUser.avatar = avatar
                        AppDatabase.getInstance().searchHistoryDao().update(fUser)

                        // The chat user lookup may return null, and only an existing row is
                        // updated.
                        val chatUser = AppDatabase.getInstance().userDao().getChatUserById(LoginManager.getInstance().userId)
                        chatUser?.avatar = avatar
                        if (chatUser != null) {
                            AppDatabase.getInstance().userDao().update(chatUser)
                        }
                    })
            }, )
        return avatarResult
    }
    /*对于void类型返回类型，提升为LiveData类型使用*/
    fun updateNickName(nickName:String) : q10<BaseResult<Void>>
    {
        launchGo(
            {
                val result = RetrofitClient.getInstanceLazy()
                    .createService(ApiService::class.java)
                    .updateNickName(nickName)
                nickNameResult.p(result)
                if(result.isSuccess())
                    launchOutUi({
                        val fUser = AppDatabase.getInstance().searchHistoryDao().getUserById(LoginManager.getInstance().userId)
                        fUser.nickName = nickName
                        // Unlike updateAvatar, this also hands the edited record to userData so
                        // that user shows the new nickname. An avatar change reaches user only
                        // through loadUserInfo.
                        userData.p(fUser)
                        AppDatabase.getInstance().searchHistoryDao().update(fUser)

                        val chatUser = AppDatabase.getInstance().userDao().getChatUserById(LoginManager.getInstance().userId)
                        chatUser?.nickName = nickName
                        if (chatUser != null) {
                            AppDatabase.getInstance().userDao().update(chatUser)
                        }
                    })
            }, )
        return nickNameResult
    }
}
