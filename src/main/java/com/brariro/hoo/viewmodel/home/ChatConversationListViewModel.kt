package com.brariro.hoo.viewmodel.home

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.chat.ChatUserBean
import com.brariro.hoo.utils.LogUtils
import unnamed.ApiService
import unnamed.ChatManager
import unnamed.RetrofitClient
import unnamed.StateLiveData

class ChatConversationListViewModel : BaseViewModel() {

    private val chatManager by lazy { ChatManager.getInstance() }

    private val userData: StateLiveData<ChatUserBean> = StateLiveData()
    val userLive: LiveData<ChatUserBean> = userData

    /**
     * Fetches from the server, then stores the result locally under the same username.
     */
    fun fetchChatUser(username: String): StateLiveData<ChatUserBean> {
        launchGo({
            LogUtils.e("环信id" + username)
            val data =
                RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                    .getChatUser(username)
            // This lookup decides whether to insert or update. A failed response leaves the stored
            // row untouched.
            val chatUser = AppDatabase.getInstance().userDao().findByUsername(username)
            if (data.isSuccess) {
                if (chatUser == null) {
                    AppDatabase.getInstance().userDao().insertUser(data.data)
                } else {
                    AppDatabase.getInstance().userDao().updateUser(data.data)
                }
            }
            userData.update(chatUser)
        }, isShowLoading = false)
        return userData
    }

    var loading = false

    /**
     * Reads only the local database and posts to the same userData that fetchChatUser uses.
     */
    fun loadChatUser(username: String): StateLiveData<ChatUserBean> {
        launchOutUi({
            val chatUser = AppDatabase.getInstance().userDao().findByUsername(username)
            userData.update(chatUser)
        })
        return userData
    }

}
