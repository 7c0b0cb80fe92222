package com.brariro.hoo.viewmodel

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.chat.ChatUserBean
import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.q10

class ContactsSearchViewModel : BaseViewModel() {
    private val searchResult = q10<BaseResult<List<ChatUserBean>>>()

    val searchResultLive: q10<BaseResult<List<ChatUserBean>>>
        get() = searchResult

    /**
     * Every call posts into the same searchResult and returns it, so the returned object is the
     * one searchResultLive exposes.
     */
    fun searchContacts(nickname: String): q10<BaseResult<List<ChatUserBean>>> {
        launchGo({
            val api =
                RetrofitClient.instanceLazy.createService(ApiService::class.java)
            val result = api.searchFriends(nickname)
            searchResult.p(result)
        })
        return searchResult
    }
}
