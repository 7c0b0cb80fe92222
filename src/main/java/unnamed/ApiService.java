package unnamed;

import com.brariro.hoo.base.BaseResult;
import com.brariro.hoo.model.AccountDetailsBean;
import com.brariro.hoo.model.BrowsingHistoryListBean;
import com.brariro.hoo.model.ContactsTeamBean;
import com.brariro.hoo.model.PlayInfo;
import com.brariro.hoo.model.ShareInfo;
import com.brariro.hoo.model.UpgradeBean;
import com.brariro.hoo.model.chat.ChatUserBean;
import com.brariro.hoo.model.chat.MyFriendBean;
import com.brariro.hoo.model.home.CountLikeBean;
import com.brariro.hoo.model.home.FindAllContentBean;
import com.brariro.hoo.model.home.Popular;
import com.brariro.hoo.model.home.SearchHistoryBean;
import com.brariro.hoo.model.home.SearchListBean;
import com.brariro.hoo.model.home.TabListBean;
import com.brariro.hoo.model.login.RandomBean;
import com.brariro.hoo.model.login.UserBean;
import com.brariro.hoo.model.login.WechatAccessTokenBean;
import com.brariro.hoo.model.login.WechatAppDetailsBean;
import com.brariro.hoo.model.mine.AccountBean;
import com.brariro.hoo.model.mine.RewardInfoBean;
import com.brariro.hoo.model.mine.ShareRecordBean;
import com.brariro.hoo.model.mine.ShareRegDetailsBean;
import com.brariro.hoo.model.mine.TransFlowDetailsBean;
import com.brariro.hoo.model.mine.UserInfoBean;
import com.brariro.hoo.model.order.OrderDetailsBean;
import com.brariro.hoo.model.order.OrderListBean;
import com.brariro.hoo.model.order.OrderStatusBean;
import com.brariro.hoo.model.pay.AliUserInfoBean;
import com.brariro.hoo.model.pay.OrderPrepareBean;
import com.brariro.hoo.model.pay.PaySucceedBean;
import com.brariro.hoo.model.watch.AuthTicketBean;
import com.brariro.hoo.model.withdraw.WithDrawInfoBean;

import java.util.List;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Every method ends in a Continuation and returns Object, the compiled form of a Kotlin suspend
 * function; the Continuation must stay last.
 */
public interface ApiService {

    //获取app登录随机数据
    @GET("getRandom")
    @CanBeNull
    Object getRandomUser(@Query("userName") @NotNull String deviceCode, @Query("type") @NotNull String type,
            @NotNull Continuation<? super BaseResult<RandomBean>> continuation);

    //获取支付宝用户信息
    @FormUrlEncoded
    @POST("order/getAliUserInfo")
    @CanBeNull
    Object getAliUserInfo(@Field("authCode") @NotNull String authCode,
            @NotNull Continuation<? super BaseResult<AliUserInfoBean>> continuation);

    //一键登录
    @FormUrlEncoded
    @POST("numberLogin")
    @CanBeNull
    Object loginByNumber(@Field("userName") @NotNull String userName,
            @NotNull Continuation<? super BaseResult<UserBean>> continuation);

    //刷新用户token
    @GET("renewalToken")
    @CanBeNull
    Object renewToken(@NotNull Continuation<? super BaseResult<RandomBean>> continuation);

    //支付成功返回页面提交服务端
    @FormUrlEncoded
    @POST("paySucceed")
    @CanBeNull
    Object confirmPaySucceed(@Field("orderSn") @NotNull String orderSn,
            @NotNull Continuation<? super BaseResult<PaySucceedBean>> continuation);

    //获取微信应用信息
    @GET("responseAppDetail")
    @CanBeNull
    Object getWechatAppDetails(@NotNull Continuation<? super BaseResult<WechatAppDetailsBean>> continuation);

    //通过code获取微信access token
    @FormUrlEncoded
    @POST("weChat/getWechatAccessToken")
    @CanBeNull
    Object getWechatAccessToken(@Field("code") @NotNull String code,
            @NotNull Continuation<? super BaseResult<WechatAccessTokenBean>> continuation);

    //校验密码
    @FormUrlEncoded
    @POST("checkPsd")
    @CanBeNull
    Object checkPassword(@Field("userName") @NotNull String phone,
            @NotNull Continuation<? super BaseResult<UserBean>> continuation);

    //获取短信验证码
    @GET("getVerification")
    @CanBeNull
    Object getVerificationCode(@Query("phoneNum") @NotNull String phoneNum, @Query("type") @NotNull String type,
            @NotNull Continuation<? super BaseResult<String>> continuation);

    //设置:修改密码
    @FormUrlEncoded
    @POST("setPsd")
    @CanBeNull
    Object setPassword(@Field("psd") @NotNull String psd, @Field("type") int type, @Field("oldPsd") @NotNull String oldPsd,
            @NotNull Continuation<? super BaseResult<Void>> continuation);

    //登录/注册接口
    @FormUrlEncoded
    @POST("verification")
    @CanBeNull
    Object verifyPhoneLogin(@Field("phoneNum") @NotNull String phoneNum,
            @Field("verificationCode") @NotNull String verificationCode,
            @Field("type") @NotNull String businessType,
            @Field("openId") @NotNull String openId,
            @Field("unionid") @NotNull String unionId,
            @Field("nickName") @NotNull String nickName,
            @Field("avatar") @NotNull String avatar,
            @NotNull Continuation<? super BaseResult<UserBean>> continuation);

    //检查用户是否已经微信登录过
    @FormUrlEncoded
    @POST("checkWechat")
    @CanBeNull
    Object checkWechat(@Field("unionid") @NotNull String unionId,
            @NotNull Continuation<? super BaseResult<UserBean>> continuation);

    //用户绑定微信
    @FormUrlEncoded
    @POST("user/bindingWechat")
    @CanBeNull
    Object bindWechat(@Field("code") @NotNull String wechatCode,
            @NotNull Continuation<? super BaseResult<UserBean>> continuation);

    //账户信息
    @GET("order/myAccount")
    @CanBeNull
    Object getAccount(@NotNull Continuation<? super BaseResult<AccountBean>> continuation);

    //我的好友
    @GET("friend/myFriends")
    @CanBeNull
    Object getFriends(@NotNull Continuation<? super BaseResult<MyFriendBean>> continuation);

    //获取好友团队
    @GET("friend/team")
    @CanBeNull
    Object getContactsTeam(@NotNull Continuation<? super BaseResult<ContactsTeamBean>> continuation);

    //查询新朋友列表
    @GET("friend/newFriends")
    @CanBeNull
    Object getNewFriends(@NotNull Continuation<? super BaseResult<List<ChatUserBean>>> continuation);

    //用户信息
    @GET("user/userInfo")
    @CanBeNull
    Object getUserInfo(@NotNull Continuation<? super BaseResult<UserInfoBean>> continuation);

    //搜索好友
    @FormUrlEncoded
    @POST("friend/searchFriend")
    @CanBeNull
    Object searchFriends(@Field("nickName") @NotNull String nickName,
            @NotNull Continuation<? super BaseResult<List<ChatUserBean>>> continuation);

    //修改昵称
    @FormUrlEncoded
    @POST("user/updateNickName")
    @CanBeNull
    Object updateNickName(@Field("nickName") @NotNull String nickName,
            @NotNull Continuation<? super BaseResult<Void>> continuation);

    //修改头像
    @FormUrlEncoded
    @POST("user/updateAvatar")
    @CanBeNull
    Object updateAvatar(@Field("avatar") @NotNull String avatar,
            @NotNull Continuation<? super BaseResult<Void>> continuation);

    //获取用户奖励信息
    @GET("user/getRewardInfo")
    @CanBeNull
    Object getRewardInfo(@NotNull Continuation<? super BaseResult<RewardInfoBean>> continuation);

    //根据环信用户名获取用户信息
    @FormUrlEncoded
    @POST("user/getEasemobUser")
    @CanBeNull
    Object getChatUser(@Field("easemobUserName") @NotNull String easemobUserName,
            @NotNull Continuation<? super BaseResult<ChatUserBean>> continuation);

    //查询收支明细
    @GET("order/tranFlow")
    @CanBeNull
    Object getTransFlow(@Query("receiptType") int receiptType, @Query("pages") int pages,
            @NotNull Continuation<? super BaseResult<List<AccountDetailsBean>>> continuation);

    //删除观看记录
    @GET("video/deleteWatchHistory")
    @CanBeNull
    Object clearWatchHistory(@NotNull Continuation<? super BaseResult<Void>> continuation);

    //记录视频播放进度
    @FormUrlEncoded
    @POST("video/recordPlayTime")
    @CanBeNull
    Object recordPlayTime(@Field("videoId") @NotNull String videoId, @Field("playTime") long playTime,
            @NotNull Continuation<? super BaseResult<Void>> continuation);

    //获取authTicket
    @GET("home/getAuthAll")
    @CanBeNull
    Object getAuthTicket(@NotNull Continuation<? super BaseResult<AuthTicketBean>> continuation);

    //获取喜欢的视频列表
    @GET("video/likeVideoList")
    @CanBeNull
    Object getLikedVideoList(@Query("pages") int pages,
            @NotNull Continuation<? super BaseResult<List<Popular>>> continuation);

    //全平台全内容
    @FormUrlEncoded
    @POST("video/findAllContent")
    @CanBeNull
    Object findAllContent(@Field("pages") int pages, @Field("tagId") long tagId,
            @NotNull Continuation<? super BaseResult<FindAllContentBean>> continuation);

    //获取播放器信息
    @FormUrlEncoded
    @POST("video/getPlayInfo")
    @CanBeNull
    Object getPlayInfo(
            @Field("videoId") @NotNull String videoId,
            @Field("tagId") @NotNull String tagId,
            @Field("ticket") @NotNull String ticket,
            @Field("pages") int pages,
            @NotNull Continuation<? super BaseResult<PlayInfo>> continuation);

    //点赞
    @FormUrlEncoded
    @POST("video/countLike")
    @CanBeNull
    Object countLike(@Field("videoId") @NotNull String id, @Field("flag") boolean flag,
            @NotNull Continuation<? super BaseResult<CountLikeBean>> continuation);

    //模糊搜索结果列表
    @FormUrlEncoded
    @POST("video/getTopSearchList")
    @CanBeNull
    Object getTopSearchList(
            @Field("searchId") @NotNull String id,
            @Field("keyWord") @NotNull String keyWord,
            @Field("pages") int pages,
            @NotNull Continuation<? super BaseResult<List<SearchListBean>>> continuation);

    //模糊搜索结果标签
    @GET("video/getTagsSearchList")
    @CanBeNull
    Object getSearchHistory(@NotNull Continuation<? super BaseResult<List<SearchHistoryBean>>> continuation);

    //获取浏览记录
    @FormUrlEncoded
    @POST("video/watchHistory")
    @CanBeNull
    Object getWatchHistory(@Field("pages") int page,
            @NotNull Continuation<? super BaseResult<List<BrowsingHistoryListBean>>> continuation);

    //获取最新视频列表
    @FormUrlEncoded
    @POST("video/getLatestVideoList")
    @CanBeNull
    Object getLatestVideos(@Field("pages") int page, @Field("tagId") long tagId, @Field("type") @NotNull String type,
            @NotNull Continuation<? super BaseResult<List<Popular>>> continuation);

    //获取tab数据
    @GET("video/getTabList")
    @CanBeNull
    Object getTabList(@NotNull Continuation<? super BaseResult<List<TabListBean>>> continuation);

    //获取签名
    @GET("order/getSign")
    @CanBeNull
    Object getOrderSign(@NotNull Continuation<? super BaseResult<String>> continuation);

    //提现
    @FormUrlEncoded
    @POST("order/withdrawal")
    @CanBeNull
    Object withdraw(@Field("wdType") int type, @Field("money") double money, @Field("number") @NotNull String number,
            @NotNull Continuation<? super BaseResult<Void>> continuation);

    //获取用户提现信息
    @GET("order/getUserWithDrawalInfo")
    @CanBeNull
    Object getWithdrawInfo(@NotNull Continuation<? super BaseResult<WithDrawInfoBean>> continuation);

    //重新支付
    @FormUrlEncoded
    @POST("order/payAgain")
    @CanBeNull
    Object payAgain(
            @Field("orderNum") @NotNull String orderNum,
            @Field("payType") int payType,
            @Field("ip") @NotNull String ip,
            @NotNull Continuation<? super BaseResult<OrderPrepareBean>> continuation);

    //获取推广注册详情
    @FormUrlEncoded
    @POST("shareDetail")
    @CanBeNull
    Object getShareRegDetails(@Field("lnkId") @NotNull String lnkId, @Field("friendType") int friendType,
            @NotNull Continuation<? super BaseResult<List<ShareRegDetailsBean>>> continuation);

    //获取推广记录列表
    @GET("myShare")
    @CanBeNull
    Object getShareRecords(@Query("pages") int page,
            @NotNull Continuation<? super BaseResult<List<ShareRecordBean>>> continuation);

    //分享回调
    @FormUrlEncoded
    @POST("appShareCallback")
    @CanBeNull
    Object appShareCallback(@Field("id") @NotNull String id, @Field("isFirst") @NotNull String isFirst,
            @NotNull Continuation<? super BaseResult<Void>> continuation);

    //获取分享信息
    @FormUrlEncoded
    @POST("shareInfo")
    @CanBeNull
    Object getShareInfo(@Field("videoId") @NotNull String videoId,
            @NotNull Continuation<? super BaseResult<ShareInfo>> continuation);

    //获取收支明细详情
    @GET("order/tranFlowDetail")
    @CanBeNull
    Object getTransFlowDetail(@Query("transFlowId") int transFlowId,
            @NotNull Continuation<? super BaseResult<TransFlowDetailsBean>> continuation);

    //创建支付订单
    @FormUrlEncoded
    @POST("order/toOrder")
    @CanBeNull
    Object createOrder(
            @Field("type") int type,
            @Field("recordId") long recordId,
            @Field("payType") int payType,
            @Field("ip") @NotNull String ip,
            @Field("price") double price,
            @Field("linkCode") @NotNull String linkCode,
            @NotNull Continuation<? super BaseResult<OrderPrepareBean>> continuation);

    //获取订单支付结果
    @GET("order/checkOrderStatus")
    @CanBeNull
    Object getOrderStatus(@Query("orderNum") @NotNull String orderNum,
            @NotNull Continuation<? super BaseResult<OrderStatusBean>> continuation);

    //获取订单列表
    @GET("order/orderList")
    @CanBeNull
    Object getOrderList(@Query("payStatus") int payStatus, @Query("pages") int pages,
            @NotNull Continuation<? super BaseResult<List<OrderListBean>>> continuation);

    //取消订单
    @FormUrlEncoded
    @POST("order/cancelOrder")
    @CanBeNull
    Object cancelOrder(@Field("orderId") @NotNull String orderId,
            @NotNull Continuation<? super BaseResult<Void>> continuation);

    //获取订单详情
    @FormUrlEncoded
    @POST("order/orderDetail")
    @CanBeNull
    Object getOrderDetail(@Field("orderId") long orderId,
            @NotNull Continuation<? super BaseResult<OrderDetailsBean>> continuation);

    //检查版本更新
    @FormUrlEncoded
    @POST("checkUpgrade")
    @CanBeNull
    Object checkUpgrade(@Field("version") int version, @Field("systemType") int systemType,
            @NotNull Continuation<? super BaseResult<UpgradeBean>> continuation);

    //退出支付页面
    @GET("order/exitPaymentPage")
    @CanBeNull
    Object exitPaymentPage(@Query("orderNum") @NotNull String orderNum,
            @NotNull Continuation<? super BaseResult<Void>> continuation);

    //上传图片
    @Multipart
    @POST("upload/image")
    @CanBeNull
    Object uploadImage(@Part @NotNull MultipartBody.Part part,
            @NotNull Continuation<? super BaseResult<String>> continuation);

    //用户提交反馈
    @POST("user/feedBack")
    @CanBeNull
    Object submitFeedback(@Body @NotNull RequestBody map,
            @NotNull Continuation<? super BaseResult<Void>> continuation);
}
