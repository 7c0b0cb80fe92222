/*
 * Supplies chat user profiles to a conversation list, either from the server with the local
 * chatUserDao cache as fallback, or from the cache alone. Both fetch paths run through
 * BaseViewModel launchers and write into the shared userData, which each method returns.
 */
package com.brariro.hoo.viewmodel.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.chat.ChatUserBean
import com.brariro.hoo.utils.LogUtils
import com.hyphenate.chat.EMClient
import unnamed.ApiService
import unnamed.RetrofitClient

class ChatConversationListViewModel : BaseViewModel() {

    private val chatManager by lazy { EMClient.getInstance().chatManager() }

    private val userData: MutableLiveData<ChatUserBean> = MutableLiveData()
    val userLive: LiveData<ChatUserBean> = userData

    fun fetchChatUser(username: String): MutableLiveData<ChatUserBean> {
        launchGo({
            LogUtils.e("环信id" + username)
            val data =
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .getChatUser(username)
            // The cached row is read before the branch so it decides between insert and update and
            // also serves as the fallback result.
            val chatUser = AppDatabase.getInstance().chatUserDao().findByUsername(username)
            if (data.isSuccess) {
                if (chatUser == null) {
                    AppDatabase.getInstance().chatUserDao().insertUser(data.data)
                } else {
                    AppDatabase.getInstance().chatUserDao().update(data.data)
                }
            }
            // On a failed request the cached row is delivered, which is null when the user was
            // never stored.
            userData.value = if (data.isSuccess) data.data else chatUser
        }, isShowLoading = false)
        return userData
    }

    var loading = false

    /**
     * Reads only the local database inside launchOutUi, so postValue is used to hand the row back
     * to observers.
     */
    fun loadChatUser(username: String): MutableLiveData<ChatUserBean> {
        launchOutUi({
            val chatUser = AppDatabase.getInstance().chatUserDao().findByUsername(username)
            userData.postValue(chatUser)
        })
        return userData
    }

}
