package unnamed

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.model.AccountDetailsBean
import com.brariro.hoo.model.BrowsingHistoryListBean
import com.brariro.hoo.model.ContactsTeamBean
import com.brariro.hoo.model.PlayInfo
import com.brariro.hoo.model.ShareInfo
import com.brariro.hoo.model.UpgradeBean
import com.brariro.hoo.model.chat.ChatUserBean
import com.brariro.hoo.model.chat.MyFriendBean
import com.brariro.hoo.model.home.CountLikeBean
import com.brariro.hoo.model.home.FindAllContentBean
import com.brariro.hoo.model.home.Popular
import com.brariro.hoo.model.home.SearchHistoryBean
import com.brariro.hoo.model.home.SearchListBean
import com.brariro.hoo.model.home.TabListBean
import com.brariro.hoo.model.login.RandomBean
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.model.login.WechatAccessTokenBean
import com.brariro.hoo.model.login.WechatAppDetailsBean
import com.brariro.hoo.model.mine.AccountBean
import com.brariro.hoo.model.mine.RewardInfoBean
import com.brariro.hoo.model.mine.ShareRecordBean
import com.brariro.hoo.model.mine.ShareRegDetailsBean
import com.brariro.hoo.model.mine.TransFlowDetailsBean
import com.brariro.hoo.model.mine.UserInfoBean
import com.brariro.hoo.model.order.OrderDetailsBean
import com.brariro.hoo.model.order.OrderListBean
import com.brariro.hoo.model.order.OrderStatusBean
import com.brariro.hoo.model.pay.AliUserInfoBean
import com.brariro.hoo.model.pay.OrderPrepareBean
import com.brariro.hoo.model.pay.PaySucceedBean
import com.brariro.hoo.model.watch.AuthTicketBean
import com.brariro.hoo.model.withdraw.WithDrawInfoBean

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Every method is a suspend function: Retrofit runs the call and returns the parsed envelope, or
 * throws when the call fails or the body is not the envelope.
 */
interface ApiService {

    //获取app登录随机数据
    @GET("getRandom")
    suspend fun getRandomUser(@Query("userName") deviceCode: String, @Query("type") type: String): BaseResult<RandomBean>

    //获取支付宝用户信息
    @FormUrlEncoded
    @POST("order/getAliUserInfo")
    suspend fun getAliUserInfo(@Field("authCode") authCode: String): BaseResult<AliUserInfoBean>

    //一键登录
    @FormUrlEncoded
    @POST("numberLogin")
    suspend fun loginByNumber(@Field("userName") userName: String): BaseResult<UserBean>

    //刷新用户token
    @GET("renewalToken")
    suspend fun renewToken(): BaseResult<RandomBean>

    //支付成功返回页面提交服务端
    @FormUrlEncoded
    @POST("paySucceed")
    suspend fun confirmPaySucceed(@Field("orderSn") orderSn: String): BaseResult<PaySucceedBean>

    //获取微信应用信息
    @GET("responseAppDetail")
    suspend fun getWechatAppDetails(): BaseResult<WechatAppDetailsBean>

    //通过code获取微信access token
    @FormUrlEncoded
    @POST("weChat/getWechatAccessToken")
    suspend fun getWechatAccessToken(@Field("code") code: String): BaseResult<WechatAccessTokenBean>

    //校验密码
    @FormUrlEncoded
    @POST("checkPsd")
    suspend fun checkPassword(@Field("userName") phone: String): BaseResult<UserBean>

    //获取短信验证码
    @GET("getVerification")
    suspend fun getVerificationCode(@Query("phoneNum") phoneNum: String, @Query("type") type: String): BaseResult<String>

    //设置:修改密码
    @FormUrlEncoded
    @POST("setPsd")
    suspend fun setPassword(@Field("psd") psd: String, @Field("type") type: Int, @Field("oldPsd") oldPsd: String): BaseResult<Void>

    //登录/注册接口
    @FormUrlEncoded
    @POST("verification")
    suspend fun verifyPhoneLogin(@Field("phoneNum") phoneNum: String,
            @Field("verificationCode") verificationCode: String,
            @Field("type") businessType: String,
            @Field("openId") openId: String,
            @Field("unionid") unionId: String,
            @Field("nickName") nickName: String,
            @Field("avatar") avatar: String): BaseResult<UserBean>

    //检查用户是否已经微信登录过
    @FormUrlEncoded
    @POST("checkWechat")
    suspend fun checkWechat(@Field("unionid") unionId: String): BaseResult<UserBean>

    //用户绑定微信
    @FormUrlEncoded
    @POST("user/bindingWechat")
    suspend fun bindWechat(@Field("code") wechatCode: String): BaseResult<UserBean>

    //账户信息
    @GET("order/myAccount")
    suspend fun getAccount(): BaseResult<AccountBean>

    //我的好友
    @GET("friend/myFriends")
    suspend fun getFriends(): BaseResult<MyFriendBean>

    //获取好友团队
    @GET("friend/team")
    suspend fun getContactsTeam(): BaseResult<ContactsTeamBean>

    //查询新朋友列表
    @GET("friend/newFriends")
    suspend fun getNewFriends(): BaseResult<List<ChatUserBean>>

    //用户信息
    @GET("user/userInfo")
    suspend fun getUserInfo(): BaseResult<UserInfoBean>

    //搜索好友
    @FormUrlEncoded
    @POST("friend/searchFriend")
    suspend fun searchFriends(@Field("nickName") nickName: String): BaseResult<List<ChatUserBean>>

    //修改昵称
    @FormUrlEncoded
    @POST("user/updateNickName")
    suspend fun updateNickName(@Field("nickName") nickName: String): BaseResult<Void>

    //修改头像
    @FormUrlEncoded
    @POST("user/updateAvatar")
    suspend fun updateAvatar(@Field("avatar") avatar: String): BaseResult<Void>

    //获取用户奖励信息
    @GET("user/getRewardInfo")
    suspend fun getRewardInfo(): BaseResult<RewardInfoBean>

    //根据环信用户名获取用户信息
    @FormUrlEncoded
    @POST("user/getEasemobUser")
    suspend fun getChatUser(@Field("easemobUserName") easemobUserName: String): BaseResult<ChatUserBean>

    //查询收支明细
    @GET("order/tranFlow")
    suspend fun getTransFlow(@Query("receiptType") receiptType: Int, @Query("pages") pages: Int): BaseResult<List<AccountDetailsBean>>

    //删除观看记录
    @GET("video/deleteWatchHistory")
    suspend fun clearWatchHistory(): BaseResult<Void>

    //记录视频播放进度
    @FormUrlEncoded
    @POST("video/recordPlayTime")
    suspend fun recordPlayTime(@Field("videoId") videoId: String, @Field("playTime") playTime: Long): BaseResult<Void>

    //获取authTicket
    @GET("home/getAuthAll")
    suspend fun getAuthTicket(): BaseResult<AuthTicketBean>

    //获取喜欢的视频列表
    @GET("video/likeVideoList")
    suspend fun getLikedVideoList(@Query("pages") pages: Int): BaseResult<List<Popular>>

    //全平台全内容
    @FormUrlEncoded
    @POST("video/findAllContent")
    suspend fun getRecommendList(@Field("pages") pages: Int, @Field("tagId") tagId: Long): BaseResult<FindAllContentBean>

    //获取播放器信息
    @FormUrlEncoded
    @POST("video/getPlayInfo")
    suspend fun getPlayInfo(
            @Field("videoId") videoId: String,
            @Field("tagId") tagId: String,
            @Field("ticket") ticket: String,
            @Field("pages") pages: Int): BaseResult<PlayInfo>

    //点赞
    @FormUrlEncoded
    @POST("video/countLike")
    suspend fun countLike(@Field("videoId") id: String, @Field("flag") flag: Boolean): BaseResult<CountLikeBean>

    //模糊搜索结果列表
    @FormUrlEncoded
    @POST("video/getTopSearchList")
    suspend fun getTopSearchList(
            @Field("searchId") id: String,
            @Field("keyWord") keyWord: String,
            @Field("pages") pages: Int): BaseResult<List<SearchListBean>>

    //模糊搜索结果标签
    @GET("video/getTagsSearchList")
    suspend fun getSearchHistory(): BaseResult<List<SearchHistoryBean>>

    //获取浏览记录
    @FormUrlEncoded
    @POST("video/watchHistory")
    suspend fun getWatchHistory(@Field("pages") page: Int): BaseResult<List<BrowsingHistoryListBean>>

    //获取最新视频列表
    @FormUrlEncoded
    @POST("video/getLatestVideoList")
    suspend fun getLatestVideos(@Field("pages") page: Int, @Field("tagId") tagId: Long, @Field("type") type: String): BaseResult<List<Popular>>

    //获取tab数据
    @GET("video/getTabList")
    suspend fun getTabList(): BaseResult<List<TabListBean>>

    //获取签名
    @GET("order/getSign")
    suspend fun getOrderSign(): BaseResult<String>

    //提现
    @FormUrlEncoded
    @POST("order/withdrawal")
    suspend fun withdraw(@Field("wdType") type: Int, @Field("money") money: Double, @Field("number") number: String): BaseResult<Void>

    //获取用户提现信息
    @GET("order/getUserWithDrawalInfo")
    suspend fun getWithdrawalInfo(): BaseResult<WithDrawInfoBean>

    //重新支付
    @FormUrlEncoded
    @POST("order/payAgain")
    suspend fun payAgain(
            @Field("orderNum") orderNum: String,
            @Field("payType") payType: Int,
            @Field("ip") ip: String): BaseResult<OrderPrepareBean>

    //获取推广注册详情
    @FormUrlEncoded
    @POST("shareDetail")
    suspend fun getShareRegDetails(@Field("lnkId") lnkId: String, @Field("friendType") friendType: Int): BaseResult<List<ShareRegDetailsBean>>

    //获取推广记录列表
    @GET("myShare")
    suspend fun getShareRecords(@Query("pages") page: Int): BaseResult<List<ShareRecordBean>>

    //分享回调
    @FormUrlEncoded
    @POST("appShareCallback")
    suspend fun reportShareCallback(@Field("id") id: String, @Field("isFirst") isFirst: String): BaseResult<Void>

    //获取分享信息
    @FormUrlEncoded
    @POST("shareInfo")
    suspend fun getShareInfo(@Field("videoId") videoId: String): BaseResult<ShareInfo>

    //获取收支明细详情
    @GET("order/tranFlowDetail")
    suspend fun getTransFlowDetail(@Query("transFlowId") transFlowId: Int): BaseResult<TransFlowDetailsBean>

    //创建支付订单
    @FormUrlEncoded
    @POST("order/toOrder")
    suspend fun createOrder(
            @Field("type") type: Int,
            @Field("recordId") recordId: Long,
            @Field("payType") payType: Int,
            @Field("ip") ip: String,
            @Field("price") price: Double,
            @Field("linkCode") linkCode: String): BaseResult<OrderPrepareBean>

    //获取订单支付结果
    @GET("order/checkOrderStatus")
    suspend fun getOrderStatus(@Query("orderNum") orderNum: String): BaseResult<OrderStatusBean>

    //获取订单列表
    @GET("order/orderList")
    suspend fun getOrderList(@Query("payStatus") payStatus: Int, @Query("pages") pages: Int): BaseResult<List<OrderListBean>>

    //取消订单
    @FormUrlEncoded
    @POST("order/cancelOrder")
    suspend fun cancelOrder(@Field("orderId") orderId: String): BaseResult<Void>

    //获取订单详情
    @FormUrlEncoded
    @POST("order/orderDetail")
    suspend fun getOrderDetail(@Field("orderId") orderId: Long): BaseResult<OrderDetailsBean>

    //检查版本更新
    @FormUrlEncoded
    @POST("checkUpgrade")
    suspend fun checkUpgrade(@Field("version") version: Int, @Field("systemType") systemType: Int): BaseResult<UpgradeBean>

    //退出支付页面
    @GET("order/exitPaymentPage")
    suspend fun exitPaymentPage(@Query("orderNum") orderNum: String): BaseResult<Void>

    //上传图片
    @Multipart
    @POST("upload/image")
    suspend fun uploadImage(@Part part: MultipartBody.Part): BaseResult<String>

    //用户提交反馈
    @POST("user/feedBack")
    suspend fun submitFeedback(@Body map: RequestBody): BaseResult<Void>
}
