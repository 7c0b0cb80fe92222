/*
 * Keeps the signed-in user's profile for display and pushes avatar and nickname changes to the
 * server. loadUserInfo fills user from the local row for LoginManager's userId. uploadAvatarFile
 * sends an image as multipart. updateAvatar and updateNickName submit new values and, only on a
 * successful reply, copy them into both the user row and the chat-user row.
 */
package com.brariro.hoo.viewmodel.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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

class BasicInformationViewModel : BaseViewModel() {
    private var userData = MutableLiveData<UserBean>()
    var user: LiveData<UserBean> = userData
    // 1.定义接口返回的数据类型
    private val nickNameResult = MutableLiveData<BaseResult<Void>>()

    fun loadUserInfo(){
        this.launchOutUi({
            // postValue can be called off the main thread and delivers the row on the main thread.
            userData.postValue(AppDatabase.getInstance().userDao().getUserById(LoginManager.getInstance().userId))
        })
    }

    /**
     * Every call returns a new uploadResult, so an observer sees only its own upload.
     */
    fun uploadAvatarFile(path: String): MutableLiveData<BaseResult<String>> {
        val uploadResult = MutableLiveData<BaseResult<String>>()
        val file = File(path)
        // OkHttp reads the file only when the request is written, so a missing path fails during
        // the call rather than at this line.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        launchGo(
            {
                // 启动异步操作（返回BaseResult<String>类型数据，来自服务器返回的data）
                val result = RetrofitClient.getInstance()
                    .createService(ApiService::class.java)
                    .uploadImage(body)
                uploadResult.postValue(result)
            },
        )
        return uploadResult
    }
    fun updateAvatar(avatar:String) : MutableLiveData<BaseResult<Void>>
    {
        // A fresh LiveData is made per call, so overlapping avatar updates keep their results
        // apart.
        val avatarResult = MutableLiveData<BaseResult<Void>>()
        launchGo(
            {
                val result = RetrofitClient.getInstance()
                    .createService(ApiService::class.java)
                    .updateAvatar(avatar)
                avatarResult.postValue(result)
                // Local rows change only after the server accepts the avatar; a failed result
                // leaves the database untouched.
                if(result.isSuccess())
                    launchOutUi({
                        val fUser = AppDatabase.getInstance().userDao().getUserById(LoginManager.getInstance().userId)
                        fUser.avatar = avatar
                        AppDatabase.getInstance().userDao().update(fUser)

                        val chatUser = AppDatabase.getInstance().chatUserDao().getChatUserById(LoginManager.getInstance().userId)
                        // The chat-user row may not exist; in that case only the user row gets the
                        // new avatar.
                        chatUser?.avatar = avatar
                        if (chatUser != null) {
                            AppDatabase.getInstance().chatUserDao().update(chatUser)
                        }
                    })
            }, )
        return avatarResult
    }
    /*对于void类型返回类型，提升为LiveData类型使用*/
    fun updateNickName(nickName:String) : MutableLiveData<BaseResult<Void>>
    {
        launchGo(
            {
                val result = RetrofitClient.getInstance()
                    .createService(ApiService::class.java)
                    .updateNickName(nickName)
                // All calls share nickNameResult, so an observer also receives the results of
                // later calls, and two posts made before delivery leave only the last.
                nickNameResult.postValue(result)
                if(result.isSuccess())
                    launchOutUi({
                        val fUser = AppDatabase.getInstance().userDao().getUserById(LoginManager.getInstance().userId)
                        fUser.nickName = nickName
                        // Republishing here updates user observers without needing another
                        // loadUserInfo.
                        userData.postValue(fUser)
                        AppDatabase.getInstance().userDao().update(fUser)

                        val chatUser = AppDatabase.getInstance().chatUserDao().getChatUserById(LoginManager.getInstance().userId)
                        // As in updateAvatar, a missing chat-user row is skipped.
                        chatUser?.nickName = nickName
                        if (chatUser != null) {
                            AppDatabase.getInstance().chatUserDao().update(chatUser)
                        }
                    })
            }, )
        return nickNameResult
    }
}
