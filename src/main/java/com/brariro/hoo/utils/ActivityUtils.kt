/*
 * ActivityUtils is a stateless singleton of navigation helpers that open the app's screens. Each
 * public start method packs its arguments into a Bundle under fixed string keys and passes it,
 * with the target Activity class, to the private goActivity. goActivity builds an explicit Intent,
 * copies the extras in and calls startActivity on the given Context. The key names and value types
 * are the only contract with the receiving screens, so a screen must read the same key with the
 * matching typed getter. No intent flags are added, so launch behaviour comes from the Context and
 * the target's manifest entry.
 */
package com.brariro.hoo.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.brariro.hoo.chat.ui.ChatActivity
import com.brariro.hoo.chat.ui.ContactsActivity
import com.brariro.hoo.chat.ui.ContactsSearchActivity
import com.brariro.hoo.chat.ui.ContactsTeamActivity
import com.brariro.hoo.chat.ui.NewFriendsActivity
import com.brariro.hoo.model.ExtInfoBean
import com.brariro.hoo.model.login.UnVerificationBean
import com.brariro.hoo.ui.activity.CommonWebActivity
import com.brariro.hoo.ui.activity.SearchHomeActivity
import com.brariro.hoo.ui.activity.WatchActivity
import com.brariro.hoo.ui.activity.home.HomeVideoMoreActivity
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.ui.activity.mine.AccountSecondDetailsActivity
import com.brariro.hoo.ui.activity.mine.AdviceFeedbackActivity
import com.brariro.hoo.ui.activity.mine.FeedBackPreviewActivity
import com.brariro.hoo.ui.activity.mine.MyAccountActivity
import com.brariro.hoo.ui.activity.mine.MyAccountDetailsActivity
import com.brariro.hoo.ui.activity.mine.MyOrderActivity
import com.brariro.hoo.ui.activity.mine.OrderDetailsActivity
import com.brariro.hoo.ui.activity.mine.RegisterAndOpenActivity
import com.brariro.hoo.ui.activity.mine.ShareRecordActivity
import com.brariro.hoo.ui.activity.mine.WithdrawActivity
import com.brariro.hoo.ui.activity.pay.PayActivity
import com.brariro.hoo.ui.activity.pay.PayVipSucceedActivity
import com.brariro.hoo.ui.activity.pay.ReceiptDetailsActivity
import com.brariro.hoo.ui.activity.settings.AboutActivity
import com.brariro.hoo.ui.activity.settings.AccountSecurityActivity
import com.brariro.hoo.ui.activity.settings.BasicInformationActivity
import com.brariro.hoo.ui.activity.settings.BindingPhoneActivity
import com.brariro.hoo.ui.activity.settings.BrowsingHistoryActivity
import com.brariro.hoo.ui.activity.settings.ChangeBindingPhoneActivity
import com.brariro.hoo.ui.activity.settings.ChangePasswordActivity
import com.brariro.hoo.ui.activity.settings.FontSizeActivity
import com.brariro.hoo.ui.activity.settings.ImproveCertificationInformationActivity
import com.brariro.hoo.ui.activity.settings.ImproveInformationActivity
import com.brariro.hoo.ui.activity.settings.ModifyUserNameActivity
import com.brariro.hoo.ui.activity.settings.SettingsActivity
import com.brariro.hoo.ui.dialog.AccountErrorDialogActivity

import java.util.ArrayList

object ActivityUtils {

    /**
     * 跳转不携带参数页面
     */
    fun goActivity(context: Context, clazz: Class<out Activity>) {
        // Passing null means the Intent gets no extras Bundle at all, so the target's
        // intent.extras is null. The start methods that pass an empty Bundle give it a non-null,
        // empty Bundle instead.
        goActivity(context, null, clazz)
    }

    /**
     * 跳转携带数据页面
     */
    private fun goActivity(context: Context, extras: Bundle?, clazz: Class<out Activity>) {
        // An explicit Intent names the component by class, so the target is resolved without any
        // intent filter.
        val intent = Intent(context, clazz)
        // Skipping putExtras for null keeps the Intent without an extras Bundle rather than
        // creating an empty one.
        if (extras != null) {
            intent.putExtras(extras)
        }
        // startActivity only queues the launch and returns; the target is created later, so
        // everything it needs must already be in the Intent.
        context.startActivity(intent)
    }

    /**
     * 跳转携带数据页面
     */
    private fun goActivityForResult(activity: Activity, extras: Bundle?, clazz: Class<out Activity>, requestCode: Int) {
        // Same construction as goActivity, but the launch is tied to an Activity so that the
        // result comes back to that Activity's onActivityResult with this requestCode.
        val intent = Intent(activity, clazz)
        if (extras != null) {
            intent.putExtras(extras)
        }
        // requestCode is passed unchanged; the platform only delivers a result to the caller when
        // it is zero or greater.
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * 首页
     */
    fun startMainActivity(context: Context, index: Int) {
        // The tab index is stored as an Int under "main_home_index" and is not range-checked here.
        // For example, a value of 3 reaches MainActivity as 3 even if no such tab exists.
        val bundle = Bundle()
        bundle.putInt("main_home_index", index)
        goActivity(context, bundle, MainActivity::class.java)
    }


    /**
     * 观看页面
     */
    fun startWatchActivity(context: Context, videoId: String, tagId: String) {
        val bundle = Bundle()
        // Both ids are stored as Strings. HomeVideoMoreActivity receives its "tagId" as a Long, so
        // the same key name carries different types for different targets.
        bundle.putString("videoId", videoId)
        bundle.putString("tagId", tagId)
        goActivity(context, bundle, WatchActivity::class.java)
    }

    /**
     * 跳转搜索页面
     */
    fun startSearchHomeActivity(context: Context) {
        // An empty Bundle is passed, so the target sees non-null but empty extras; the other
        // no-argument start methods below behave the same way.
        val bundle = Bundle()
        goActivity(context, bundle, SearchHomeActivity::class.java)
    }

    /**
     * 跳转分享记录
     */
    fun startShareRecordActivity(context: Context) {
        // Carries no data; the empty Bundle only makes the extras non-null.
        val bundle = Bundle()
        goActivity(context, bundle, ShareRecordActivity::class.java)
    }

    /**
     * 跳转我的账户页面
     */
    fun startMyAccountActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, MyAccountActivity::class.java)
    }

    /**
     * 跳转账户明细页面
     */
    fun startMyAccountDetailsActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, MyAccountDetailsActivity::class.java)
    }

    /**
     * 跳转提现
     */
    fun startWithDrawActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, WithdrawActivity::class.java)
    }

    /**
     * 跳转设置页面
     */
    fun startSettingsActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, SettingsActivity::class.java)
    }

    /**
     * 基本信息
     */
    fun startBasicInformationActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, BasicInformationActivity::class.java)
    }

    /**
     * 跳转账户与安全
     */
    fun startAccountSecurityActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, AccountSecurityActivity::class.java)
    }

    /**
     * 跳转关于页面
     */
    fun startAboutActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, AboutActivity::class.java)
    }

    /**
     * 修改用户名
     */
    fun startModifyUserNameActivity(context: Context, userName: String, title: String, editTextHint: String, eventKey: String? = null) {
        val bundle = Bundle()
        bundle.putString("userName", userName)
        bundle.putString("title", title)
        bundle.putString("edit_text_hint", editTextHint)
        // eventKey defaults to null, and putString stores that null. The "event_key" entry
        // therefore exists, but getString returns null for it.
        bundle.putString("event_key", eventKey)
        goActivity(context, bundle, ModifyUserNameActivity::class.java)
    }

    /**
     * 完善认证信息
     */
    fun startImproveCertificationInformationActivity(context: Context, userName: String) {
        // Only the user name is forwarded, under the same "userName" key that the modify-name
        // screen uses.
        val bundle = Bundle()
        bundle.putString("userName", userName)
        goActivity(context, bundle, ImproveCertificationInformationActivity::class.java)
    }

    /**
     * 跳转字体大小
     */
    fun startFontSizeActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, FontSizeActivity::class.java)
    }

    /**
     * 跳转通用web页面
     */
    fun startCommonWebActivity(context: Context, loadUrl: String, webTitle: String) {
        val bundle = Bundle()
        // The URL and title are forwarded as given, with no check that the URL is well formed or
        // non-empty.
        bundle.putString("web_load_url", loadUrl)
        bundle.putString("web_title", webTitle)
        goActivity(context, bundle, CommonWebActivity::class.java)
    }

    /**
     * 跳转绑定手机号
     */
    fun startBindingPhoneActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, BindingPhoneActivity::class.java)
    }

    /**
     * 跳转修改密码
     */
    fun startChangePasswordActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, ChangePasswordActivity::class.java)
    }

    /**
     * 跳转订单页面
     */
    fun startMyOrderActivity(context: Context, startIndex: Int) {
        val bundle = Bundle()
        // The starting tab is stored as an Int under "order_start_index" and is not range-checked.
        bundle.putInt("order_start_index", startIndex)
        goActivity(context, bundle, MyOrderActivity::class.java)
    }

    /**
     * 跳转订单详情
     */
    fun startOrderDetailsActivity(context: Context, orderType: Int, orderId: Long) {
        val bundle = Bundle()
        // orderType is an Int and orderId is a Long. Bundle's typed getters return the default
        // when the stored type differs, so reading "orderId" with getInt gives 0.
        bundle.putInt("orderType", orderType)
        bundle.putLong("orderId", orderId)
        goActivity(context, bundle, OrderDetailsActivity::class.java)
    }

    /**
     * 跳转意见反馈
     */
    fun startAdviceFeedbackActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, AdviceFeedbackActivity::class.java)
    }

    /**
     * 跳转补全信息
     */
    fun startImproveInformationActivity(context: Context, improveType: Int) {
        val bundle = Bundle()
        // The improve type is forwarded as an Int under "improve_information_type".
        bundle.putInt("improve_information_type", improveType)
        goActivity(context, bundle, ImproveInformationActivity::class.java)
    }

    /**
     * 跳转支付页面
     * @param payAmount 支付金额
     * @param assetsType 支付类型
     * @param recordId 记录id
     * @param countDown 倒计时
     */
    fun startPayActivity(context: Context, payAmount: Double, assetsType: Int, recordId: Long, countDown: Long) {
        // There are four startPayActivity overloads, and each adds one more key to the same base
        // set. A shorter overload leaves the later keys absent. For example, this one sets no
        // "orderNum", so PayActivity's getString("orderNum") returns null.
        val bundle = Bundle()
        // The amount is stored as a Double, so the receiver must use getDouble; getFloat on this
        // key would return the default.
        bundle.putDouble("pay_amount", payAmount)
        bundle.putInt("assetsType", assetsType)
        bundle.putLong("recordId", recordId)
        bundle.putLong("count_down", countDown)
        goActivity(context, bundle, PayActivity::class.java)
    }

    /**
     * 跳转支付页面
     * @param payAmount 支付金额
     * @param assetsType 支付类型
     * @param recordId 记录id
     * @param countDown 支付倒计时
     * @param orderNum 订单号
     */
    fun startPayActivity(context: Context, payAmount: Double, assetsType: Int, recordId: Long, countDown: Long, orderNum: String) {
        // Same as the four-key version, plus the order number under "orderNum".
        val bundle = Bundle()
        bundle.putDouble("pay_amount", payAmount)
        bundle.putInt("assetsType", assetsType)
        bundle.putLong("recordId", recordId)
        bundle.putLong("count_down", countDown)
        bundle.putString("orderNum", orderNum)
        goActivity(context, bundle, PayActivity::class.java)
    }

    /**
     * 跳转支付页面
     * @param payAmount 支付金额
     * @param assetsType 支付类型
     * @param recordId 记录id
     * @param countDown 支付倒计时
     * @param orderNum 订单号
     * @param provinceName 省名字
     */
    fun startPayActivity(context: Context, payAmount: Double, assetsType: Int, recordId: Long, countDown: Long, orderNum: String, provinceName: String) {
        // Adds "provinceName" on top of the order-number version.
        val bundle = Bundle()
        bundle.putDouble("pay_amount", payAmount)
        bundle.putInt("assetsType", assetsType)
        bundle.putLong("recordId", recordId)
        bundle.putLong("count_down", countDown)
        bundle.putString("orderNum", orderNum)
        bundle.putString("provinceName", provinceName)
        goActivity(context, bundle, PayActivity::class.java)
    }

    /**
     * 跳转支付页面
     * @param payAmount 支付金额
     * @param assetsType 支付类型
     * @param recordId 记录id
     * @param countDown 支付倒计时
     * @param orderNum 订单号
     * @param provinceName 省名字
     * @param linkCode 链接代码
     */
    fun startPayActivity(context: Context, payAmount: Double, assetsType: Int, recordId: Long, countDown: Long, orderNum: String, provinceName: String, linkCode: String) {
        // This is the fullest overload: all seven keys are present, with "linkCode" added last.
        val bundle = Bundle()
        bundle.putDouble("pay_amount", payAmount)
        bundle.putInt("assetsType", assetsType)
        bundle.putLong("recordId", recordId)
        bundle.putLong("count_down", countDown)
        bundle.putString("orderNum", orderNum)
        bundle.putString("provinceName", provinceName)
        bundle.putString("linkCode", linkCode)
        goActivity(context, bundle, PayActivity::class.java)
    }

    /**
     * 跳转支付成功页面
     * @param assetsType 资产类型
     * @param teamId 团队id
     */
    fun startPayVipSucceedActivity(context: Context, assetsType: Int, teamId: String?, teamName: String?, ticket: String) {
        // teamId and teamName may be null, and their entries are then stored with null values.
        // ticket is always non-null here.
        val bundle = Bundle()
        bundle.putInt("assetsType", assetsType)
        bundle.putString("teamId", teamId)
        bundle.putString("team_name", teamName)
        bundle.putString("ticket", ticket)
        goActivity(context, bundle, PayVipSucceedActivity::class.java)
    }

    /**
     * 跳转聊天界面
     * @param userName 用户名
     * @param chatType 聊天类型
     */
    fun startChatActivity(context: Context, userName: String, chatType: Int) {
        val bundle = Bundle()
        // The userName argument is stored under the key "userId", not "userName", so ChatActivity
        // must read "userId" to get it.
        bundle.putString("userId", userName)
        bundle.putInt("chatType", chatType)
        goActivity(context, bundle, ChatActivity::class.java)
    }

    /**
     * 跳转聊天界面
     * @param userName 用户名
     * @param chatType 聊天类型
     * @param nickName 昵称
     */
    fun startChatActivity(context: Context, userName: String, chatType: Int, nickName: String) {
        // Same as the two-argument version, plus "nickName" for the chat screen.
        val bundle = Bundle()
        bundle.putString("userId", userName)
        bundle.putInt("chatType", chatType)
        bundle.putString("nickName", nickName)
        goActivity(context, bundle, ChatActivity::class.java)
    }

    /***
     * 跳转注册开通界面
     */
    fun startRegisterAndOpenActivity(context: Context, type: Int, lnkId: String) {
        val bundle = Bundle()
        // type is stored as an Int and lnkId as a String; neither is validated.
        bundle.putInt("type", type)
        bundle.putString("lnkId", lnkId)
        goActivity(context, bundle, RegisterAndOpenActivity::class.java)
    }

    /**
     * 跳转首页视频列表更多
     * @param videoType 视频类型
     * @param title 标题
     * @param tagId 标签id
     */
    fun startHomeVideoMoreActivity(context: Context, videoType: String, title: String, tagId: Long) {
        // videoType and title are Strings, while tagId is stored as a Long, unlike the String
        // "tagId" sent to WatchActivity.
        val bundle = Bundle()
        bundle.putString("video_type", videoType)
        bundle.putString("title", title)
        bundle.putLong("tagId", tagId)
        goActivity(context, bundle, HomeVideoMoreActivity::class.java)
    }

    /**
     * 跳转更改绑定手机
     */
    fun startChangeBindingPhoneActivity(context: Context) {
        // Carries no data; the empty Bundle only makes the extras non-null.
        val bundle = Bundle()
        goActivity(context, bundle, ChangeBindingPhoneActivity::class.java)
    }

    /**
     * 跳转登录页面
     */
    fun startLoginActivity(context: Context, unVerificationBean: UnVerificationBean?) {
        val bundle = Bundle()
        // A null bean is still put, so the "unVerificationBean" key exists with a null value. A
        // receiver that reads it with getParcelable gets null.
        bundle.putParcelable("unVerificationBean", unVerificationBean)
        goActivity(context, bundle, LoginActivity::class.java)
    }

    /**
     * 跳转登录页面
     */
    fun startLoginActivity(activity: Activity, unVerificationBean: UnVerificationBean?, extInfoBean: ExtInfoBean) {
        // This overload takes an Activity and passes it to goActivity as a plain Context. It adds
        // "extInfoBean", which, unlike the other bean, is never null here.
        val bundle = Bundle()
        bundle.putParcelable("unVerificationBean", unVerificationBean)
        bundle.putParcelable("extInfoBean", extInfoBean)
        goActivity(activity, bundle, LoginActivity::class.java)
    }

    /**
     * 跳转浏览记录
     */
    fun startBrowsingHistoryActivity(context: Context) {
        val bundle = Bundle()
        // Carries no data; the empty Bundle only makes the extras non-null.
        goActivity(context, bundle, BrowsingHistoryActivity::class.java)
    }

    /**
     * 通讯录
     */
    fun startContactsActivity(context: Context) {
        // Carries no data; the empty Bundle only makes the extras non-null.
        val bundle = Bundle()
        goActivity(context, bundle, ContactsActivity::class.java)
    }

    /**
     * 新朋友
     */
    fun startNewFriendsActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, NewFriendsActivity::class.java)
    }

    /**
     * 跳转群组界面
     */
    fun startContactsTeamActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, ContactsTeamActivity::class.java)
    }

    /**
     * 跳转联系人搜索
     */
    fun startContactsSearchActivity(context: Context) {
        val bundle = Bundle()
        goActivity(context, bundle, ContactsSearchActivity::class.java)
    }

    /**
     * 跳转支付回执详情
     */
    fun startReceiptDetailsActivity(context: Context, receiptPic: String) {
        val bundle = Bundle()
        // The receipt picture String is forwarded as given under "receiptPic".
        bundle.putString("receiptPic", receiptPic)
        goActivity(context, bundle, ReceiptDetailsActivity::class.java)
    }

    /**
     *退出应用
     */
    fun exitActivity(context: Context) {
        // This only starts MainActivity with "exit" set to true. It does not finish any Activity
        // itself; acting on the flag is left to MainActivity.
        val bundle = Bundle()
        bundle.putBoolean("exit", true)
        goActivity(context, bundle, MainActivity::class.java)
    }

    /**
     * 跳转反馈图片预览页面
     */
    fun startFeedBackPreviewActivity(context: Context, currentPosition: Int, previewList: ArrayList<String>) {
        // The parameter is java.util.ArrayList because putStringArrayList takes that type.
        // currentPosition is not checked against the list size, so 5 with a three-item list still
        // reaches the receiver unchanged.
        val bundle = Bundle()
        bundle.putInt("current_position", currentPosition)
        bundle.putStringArrayList("preview_feedback", previewList)
        goActivity(context, bundle, FeedBackPreviewActivity::class.java)
    }

    /**
     * 跳转禁用内容弹框页面
     * @param forbidContent 禁用内容
     */
    fun startAccountErrorActivity(context: Context, forbidContent: String) {
        val bundle = Bundle()
        // The forbidContent argument is stored under the key "forbidTitle", which the dialog
        // Activity must read by that name.
        bundle.putString("forbidTitle", forbidContent)
        goActivity(context, bundle, AccountErrorDialogActivity::class.java)
    }

    /**
     * 跳转账户明细详情
     */
    fun startAccountSecondDetailsActivity(context: Context,transFlowId:Int) {
        val bundle = Bundle()
        // The transaction flow id is an Int under "transFlowId"; a Long getter on this key would
        // return its default.
        bundle.putInt("transFlowId", transFlowId)
        goActivity(context, bundle, AccountSecondDetailsActivity::class.java)
    }


}
