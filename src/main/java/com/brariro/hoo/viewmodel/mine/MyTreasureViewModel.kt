/*
 * Builds the menu entries for a treasure screen and reshapes them once the user's level is known.
 * The init block pairs names with icons into MineCategoryBean items whose ids match their
 * positions, 0 to 7, and posts them to categoryLiveData. fetchUserInfo then removes or restores
 * the id 2 entry and replaces a trailing profile card with id 8, 9 or 10, depending on userLevel.
 * ensureMyDataEntry works on the same categoryList and reposts nothing itself, while reward data
 * is fetched separately into rewardLiveData.
 */
package com.brariro.hoo.viewmodel.mine

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

import androidx.lifecycle.LiveData

import com.brariro.hoo.R
import com.brariro.hoo.ShiAoApplication
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.MineCategoryBean
import com.brariro.hoo.model.mine.RewardInfoBean
import com.brariro.hoo.model.mine.UserInfoBean
import com.brariro.hoo.utils.DateUtils
import com.brariro.hoo.utils.manager.LoginManager

import kotlin.ExperimentalStdlibApi

import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.VipRenewDialog
import androidx.lifecycle.MutableLiveData

class MyTreasureViewModel : BaseViewModel() {
    private val userInfoResult = MutableLiveData<BaseResult<UserInfoBean>>()
    var userInfoLiveData: LiveData<BaseResult<UserInfoBean>> = userInfoResult
    var names: MutableList<String> = mutableListOf()
    var icons: MutableList<Int> = mutableListOf()
    private var categoryList = mutableListOf<MineCategoryBean>()
    private val categoryData = MutableLiveData<List<MineCategoryBean>>()
    var categoryLiveData: LiveData<List<MineCategoryBean>> = categoryData
    private val rewardData = MutableLiveData<BaseResult<RewardInfoBean>>()
    val rewardLiveData: LiveData<BaseResult<RewardInfoBean>> = rewardData

    private lateinit var normalBean: MineCategoryBean
    private lateinit var vipBean: MineCategoryBean
    private lateinit var provinceBean: MineCategoryBean
    init {
        names = mutableListOf(
            ShiAoApplication.appContext.getString(R.string.my_provincial_company),
            ShiAoApplication.appContext.getString(R.string.my_account),
            ShiAoApplication.appContext.getString(R.string.my_data),
            ShiAoApplication.appContext.getString(R.string.my_like_video),
            ShiAoApplication.appContext.getString(R.string.share_record),
            ShiAoApplication.appContext.getString(R.string.browsing_history),
            ShiAoApplication.appContext.getString(R.string.my_business_card),
            ShiAoApplication.appContext.getString(R.string.advice_feedback)
        )

        icons = mutableListOf(
            R.mipmap.icon_mine_my_provincial_company,
            R.mipmap.icon_my_treasure_my_account,
            R.mipmap.icon_my_treasure_my_data,
            R.mipmap.icon_mine_my_like_video,
            R.mipmap.icon_my_treasure_share_record,
            R.mipmap.icon_my_treasure_browsing_history,
            R.mipmap.icon_mine_my_business_card,
            R.mipmap.icon_my_treasure_feedback
        )

        // names and icons must have the same length, because icons is indexed by names' positions;
        // a shorter icons list would throw here.
        for (index in 0 until names.size) {
            val bean = MineCategoryBean(index, names[index], icons[index])
            categoryList.add(bean)
        }

        // postValue delivers on the main thread later, so observers see the initial eight entries
        // only after construction.
        categoryData.postValue(categoryList)
    }


    @ExperimentalStdlibApi
    fun fetchUserInfo(): MutableLiveData<BaseResult<UserInfoBean>> {
        launchGo({
            val result = RetrofitClient.getInstance()
                .createService(ApiService::class.java).getUserInfo()

            if (result.isSuccess()) {
                LoginManager.getInstance().setUserLevel(result.data.userLevel)
                when (result.data.userLevel) {
                    1101 -> {
                        // Removal happens only while id 2 still sits at position 2, so repeated
                        // calls never drop a different entry; e.g. ids 0..7 become 0,1,3..7, and a
                        // second call finds id 3 there and skips.
                        if (categoryList[2].id == 2) {
                            categoryList.removeAt(2)
                        }

                        // Menu ids stop at 7, so an id of 8 or more can only be a profile card
                        // appended by an earlier call; dropping it keeps cards from piling up.
                        if (categoryList.last().id >= 8) {
                            categoryList.removeAt(categoryList.lastIndex)
                        }

                        normalBean = MineCategoryBean(10, result.data.nickName + "\n您还不是会员", 0)
                        categoryList.add(normalBean)
                    }

                    1102 -> {
                        ensureMyDataEntry()

                        // The card text is the nickname, a membership line, and memberTimeOut
                        // formatted by DateUtils.stringToDateNosss, each separated by newlines.
                        vipBean = MineCategoryBean(8, result.data.nickName + "\n一年vip会员\n" + result.data.memberTimeOut?.let { DateUtils.stringToDateNosss(it) } + "\n服务到期", 0)
                        categoryList.add(vipBean)
                    }

                    1108 -> {
                        ensureMyDataEntry()

                        provinceBean = MineCategoryBean(9, result.data.nickName + "\n" + result.data.areaName + "公司", 0)
                        categoryList.add(provinceBean)
                    }

                    else -> {
                    }
                }
            } else {
                // On failure the level resets to 0 and the list is trimmed as for level 1101, but
                // no profile card is appended.
                LoginManager.getInstance().setUserLevel(0)
                if (categoryList[2].id == 2) {
                    categoryList.removeAt(2)
                }

                if (categoryList.last().id >= 8) {
                    categoryList.removeAt(categoryList.lastIndex)
                }
            }

            // The same mutable list instance is posted each time, so observers receive the edited
            // list rather than a copy.
            categoryData.postValue(categoryList)
            userInfoResult.postValue(result)
        }, false)
        // Returns at once; the result arrives later, when launchGo's block posts it.
        return userInfoResult
    }

    //到期提醒
    fun showVipRenewPop(
        context: Context,
        expirationTime: String,
        normalTips: String,
        vipTips: String,
        myTreasureVipRenewPopListener: VipRenewDialog.Listener
    ) {
        // context is later cast to Activity, so a non-Activity context fails at showAtLocation;
        // MATCH_PARENT sets the dialog width.
        val myTreasureVipRenewPop = VipRenewDialog(context, ViewGroup.LayoutParams.MATCH_PARENT)
        myTreasureVipRenewPop.setListener(myTreasureVipRenewPopListener)
        myTreasureVipRenewPop.setTips(expirationTime, normalTips, vipTips)
        myTreasureVipRenewPop.showAtLocation(
            (context as Activity).window.decorView,
            Gravity.CENTER,
            0,
            0
        )
    }

    @ExperimentalStdlibApi
    public fun ensureMyDataEntry() {
        // Reinserts the id 2 entry at position 2 when it is missing, e.g. 0,1,3.. becomes
        // 0,1,2,3.., then drops any trailing card so the caller can append its own.
        if (categoryList[2].id != 2) {
            val myData = MineCategoryBean(2, ShiAoApplication.appContext.getString(R.string.my_data), R.mipmap.icon_my_treasure_my_data)
            categoryList.add(2, myData)
        }

        if (categoryList.last().id >= 8) {
            categoryList.removeAt(categoryList.lastIndex)
        }
    }

    /**
     * The API result is posted unchanged, whether it succeeded or not.
     */
    fun fetchRewardData(): MutableLiveData<BaseResult<RewardInfoBean>> {
        launchGo({
            rewardData.postValue(RetrofitClient.getInstance()
                .createService(ApiService::class.java).getRewardInfo())


        }, false)
        return rewardData
    }
}
