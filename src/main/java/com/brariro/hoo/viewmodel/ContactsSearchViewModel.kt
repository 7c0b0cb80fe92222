/*
 * Searches friends by nickname through the API service and posts the response to LiveData that
 * observers read.
 */
package com.brariro.hoo.viewmodel

import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.chat.ChatUserBean
import unnamed.ApiService
import unnamed.RetrofitClient

class ContactsSearchViewModel : BaseViewModel() {
    private val searchResult = MutableLiveData<BaseResult<List<ChatUserBean>>>()

    val searchResultLive: MutableLiveData<BaseResult<List<ChatUserBean>>>
        get() = searchResult

    fun searchContacts(nickname: String): MutableLiveData<BaseResult<List<ChatUserBean>>> {
        launchGo({
            val api =
                RetrofitClient.getInstance().createService(ApiService::class.java)
            val result = api.searchFriends(nickname)
            searchResult.postValue(result)
        })
        // Returns before the search finishes, so callers must observe the LiveData rather than
        // read it at once.
        return searchResult
    }
}
