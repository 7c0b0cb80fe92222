package com.brariro.hoo.chat.viewmodel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.ContactsTeamBean
import com.brariro.hoo.model.ShareInfo
import com.brariro.hoo.model.chat.ChatUserBean
import com.brariro.hoo.model.chat.MyFriendBean
import unnamed.ApiService
import unnamed.BottomSharePopup
import unnamed.RetrofitClient
import unnamed.q10

class ContactsViewModel: BaseViewModel() {

    private val totalList = q10<BaseResult<MyFriendBean>>()
    private val newFriendsList = q10<BaseResult<List<ChatUserBean>>>()
    private val teamList = q10<BaseResult<ContactsTeamBean>>()

    //获取好友
    fun getTotalList(): q10<BaseResult<MyFriendBean>> {
        launchGo({
            totalList.p(
                RetrofitClient.getInstanceLazy().createService(ApiService::class.java).getFriends()
            )
        })
        // Every call returns this same field-held holder, so an observer attached once also
        // receives the results of later refreshes.
        return totalList
    }

    //新朋友列表
    fun getNewFriendsList(): q10<BaseResult<List<ChatUserBean>>> {
        launchGo({
            val listBeans =
                RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                    .getNewFriends()
            newFriendsList.p(listBeans)
        })
        return newFriendsList
    }

    //获取team列表
    fun getTeamList(): q10<BaseResult<ContactsTeamBean>> {
        launchGo({
            val result =
                RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                    .getContactsTeam()
            teamList.p(result)
        })
        return teamList
    }

    private val _shareInfo = q10<BaseResult<ShareInfo>>()
    /**
     * This is a read-only LiveData view of the same holder that getShareInfo returns.
     */
    val shareInfo: LiveData<BaseResult<ShareInfo>> = _shareInfo
    fun getShareInfo(videoId: String):q10<BaseResult<ShareInfo>>{
        launchGo({
            _shareInfo.p(
                RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                    .getShareInfo(videoId)
            )
        })
        return _shareInfo
    }

    /**
     * All cancelShare calls post into this one holder, so an observer sees each call's result in
     * turn.
     */
    private val _result = q10<BaseResult<Void>>()
    fun cancelShare(shareId: String, isFirst: String): q10<BaseResult<Void>> {
        launchGo({
            val result = RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                .reportShareCallback(shareId, isFirst)
            _result.p(result)
        })
        return _result
    }

    /**
     * 底部分享面板
     */
    fun showBottomSharePop(context: Context, sharePopListener: BottomSharePopup.ShareListener, shareTitle: String) {
        // The context must be an Activity, because its window's decor view anchors the popup; any
        // other Context fails the cast with ClassCastException. Offsets of 0, 0 with BOTTOM pin
        // the panel to the bottom edge.
        val watchBottomSharePop = BottomSharePopup(context, -1)
        watchBottomSharePop.setShareListener(sharePopListener)
        watchBottomSharePop.setTitle(shareTitle)
        watchBottomSharePop.setCircleVisible(false)
        watchBottomSharePop.showAtLocation(
            (context as Activity).window.decorView, Gravity.BOTTOM, 0, 0
        )
    }


}
