/*
 * Fetches contact data (friends, new friends, teams) and share details, reports share callbacks,
 * and shows a bottom share popup. Each fetch method passes a Retrofit call to launchGo, posts the
 * result into a LiveData field owned by this ViewModel, and returns that same field. Repeated
 * calls therefore reuse one LiveData per request type, and observers see each refresh.
 */
package com.brariro.hoo.chat.viewmodel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.ContactsTeamBean
import com.brariro.hoo.model.ShareInfo
import com.brariro.hoo.model.chat.ChatUserBean
import com.brariro.hoo.model.chat.MyFriendBean
import unnamed.ApiService
import unnamed.BottomSharePopup
import unnamed.RetrofitClient

class ContactsViewModel: BaseViewModel() {

    /**
     * Shared by every getTotalList call, so an observer attached once receives each later result.
     */
    private val totalList = MutableLiveData<BaseResult<MyFriendBean>>()
    private val newFriendsList = MutableLiveData<BaseResult<List<ChatUserBean>>>()
    private val teamList = MutableLiveData<BaseResult<ContactsTeamBean>>()

    //获取好友
    fun getTotalList(): MutableLiveData<BaseResult<MyFriendBean>> {
        launchGo({
            totalList.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java).getFriends()
            )
        })
        // Returned before the request completes. Callers must observe it rather than read its
        // value, which stays empty until postValue delivers.
        return totalList
    }

    //新朋友列表
    fun getNewFriendsList(): MutableLiveData<BaseResult<List<ChatUserBean>>> {
        launchGo({
            val listBeans =
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .getNewFriends()
            newFriendsList.postValue(listBeans)
        })
        return newFriendsList
    }

    //获取team列表
    fun getTeamList(): MutableLiveData<BaseResult<ContactsTeamBean>> {
        launchGo({
            val result =
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .getContactsTeam()
            teamList.postValue(result)
        })
        return teamList
    }

    private val _shareInfo = MutableLiveData<BaseResult<ShareInfo>>()
    /**
     * Read-only view of _shareInfo, although getShareInfo hands out the mutable instance itself.
     */
    val shareInfo: LiveData<BaseResult<ShareInfo>> = _shareInfo
    fun getShareInfo(videoId: String):MutableLiveData<BaseResult<ShareInfo>>{
        launchGo({
            _shareInfo.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .getShareInfo(videoId)
            )
        })
        return _shareInfo
    }

    private val _result = MutableLiveData<BaseResult<Void>>()
    /**
     * Passes shareId and isFirst unchanged to reportShareCallback. With a Void payload, only the
     * BaseResult wrapper carries the outcome.
     */
    fun cancelShare(shareId: String, isFirst: String): MutableLiveData<BaseResult<Void>> {
        launchGo({
            val result = RetrofitClient.getInstance().createService(ApiService::class.java)
                .reportShareCallback(shareId, isFirst)
            _result.postValue(result)
        })
        return _result
    }

    /**
     * 底部分享面板
     */
    fun showBottomSharePop(context: Context, sharePopListener: BottomSharePopup.ShareListener, shareTitle: String) {
        // MATCH_PARENT is the popup's width argument, so the panel spans the screen.
        val bottomSharePop = BottomSharePopup(context, ViewGroup.LayoutParams.MATCH_PARENT)
        bottomSharePop.shareListener = sharePopListener
        bottomSharePop.setTitle(shareTitle)
        bottomSharePop.setCircleVisible(false)
        // The context must be an Activity, because its window decor view anchors the popup. Any
        // other context throws ClassCastException here.
        bottomSharePop.showAtLocation(
            (context as Activity).window.decorView, Gravity.BOTTOM, 0, 0
        )
    }


}
