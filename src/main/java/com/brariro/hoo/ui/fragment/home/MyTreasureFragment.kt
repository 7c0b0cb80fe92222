/*
 * Builds the "我的" profile page: three view-model LiveData streams (reward amounts, user info,
 * category list) fill the header, the member-reward texts and a category list, and clicks on
 * categories or header views open activities or web pages built from the cached `userInfo`. User
 * info is fetched on every `onResume`, while reward data is fetched only when `setUserVisibleHint`
 * reports the page visible. The renew tip needs both cached beans and `visibleToUser`, so it fires
 * only when user info arrives after the reward data and while the page is shown. As the
 * MotionLayout header collapses, the nickname and settings colours are blended and messages to
 * `handler` switch the status-bar font and placeholder text.
 */
package com.brariro.hoo.ui.fragment.home

import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.brariro.hoo.R
import com.brariro.hoo.model.mine.RewardInfoBean
import com.brariro.hoo.model.mine.UserInfoBean
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.CommonUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.SpannableUtils
import com.brariro.hoo.utils.Uiutils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.brariro.hoo.viewmodel.mine.MyTreasureViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.umeng.analytics.MobclickAgent
import java.util.Calendar
import kotlin.ExperimentalStdlibApi
import kotlinx.android.synthetic.main.my_treasure_fragment.*
import unnamed.ApiConfig
import unnamed.BaseVmFragment
import unnamed.GlideImageEngine
import unnamed.MineCategoryAdapter
import unnamed.SpacingItemDecoration
import unnamed.VipRenewDialog

/**
 * description ：主页面-我的
 */
class MyTreasureFragment : BaseVmFragment<MyTreasureViewModel>(), View.OnClickListener,
    MotionLayout.TransitionListener {
    /**
     * Cached from the last successful user-info response; the click handlers read it, and while it
     * is null the URL parameters they build contain the text "null".
     */
    private var userInfo: UserInfoBean? = null    //用户信息
    /**
     * Set only by a successful reward response; until then `checkVipRenewTips` is never reached.
     */
    private var rewardInfo: RewardInfoBean? = null
    /**
     * Mirrors the last `setUserVisibleHint` value and gates the renew tip.
     */
    private var visibleToUser = false
    private var adapter: MineCategoryAdapter? = MineCategoryAdapter(R.layout.item_mine_category)

    /**
     * Colour blending for the header text: collapse progress 0 gives white (`startColor`),
     * progress 1 gives #303030 (`endColor`).
     */
    private var argbEvaluator = ArgbEvaluator()
    private var startColor = Color.parseColor("#ffffff")
    private var endColor = Color.parseColor("#303030")
    private var nicknameColor = Color.parseColor("#303030")

    override fun onFirstStart() {
    }

    override fun getLayoutId(): Int = R.layout.my_treasure_fragment

    override fun initViews(root: View) {
        my_treasure_rv.adapter = adapter
        // Adds 1dp spacing drawn in color_f3e3ce between category items; the `!!` throws if the
        // fragment is not attached to a context.
        my_treasure_rv.addItemDecoration(
            SpacingItemDecoration(
                context,
                Uiutils.dp2px(requireContext(), 1f), 0, false, false,
                context?.resources?.getColor(R.color.color_f3e3ce)!!
            )
        )
    }

    @SuppressLint("SetTextI18n")
    @ExperimentalStdlibApi
    override fun setupListeners(root: View) {
        // Observers are bound to `viewLifecycleOwner`, so they stop when the view is destroyed
        // while the fragment object lives on.
        viewModel.rewardLiveData.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess) {
                rewardInfo = it.data
                // The amount is highlighted by index: the fixed prefix "非会员分享视频有机会赚" is 11
                // characters, so the range 11 to length - 1 covers only the amount and stops
                // before the trailing "元".
                val normalStr = "非会员分享视频有机会赚${it.data.nonMemberProfit}元"
                val vipStr = "会员分享视频有机会赚${it.data.memberProfit}元"
                my_treasure_normal_warn_tv.text =
                    SpannableUtils.changeColor(
                        normalStr,
                        R.color.color_cd3301,
                        11,
                        normalStr.length - 1
                    )
                // Same as above with the 10-character prefix "会员分享视频有机会赚".
                my_treasure_vip_warn_tv.text =
                    SpannableUtils.changeColor(vipStr, R.color.color_cd3301, 10, vipStr.length - 1)
            }
        })
        viewModel.userInfoLiveData.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess) {
                userInfo = it.data
                bindUserInfo(userInfo)
                // If user info arrives before the reward data, no tip is checked now; it is
                // checked on a later user-info response, for example after the next `onResume`.
                if (rewardInfo != null && userInfo != null) {
                    checkVipRenewTips(userInfo!!, rewardInfo!!)
                }
            } else if (it.code == 401 || it.code == 4200) {
                LoginManager.getInstance().initLogout(requireContext())
                handler.sendEmptyMessage(2)
            }
        })
        viewModel.categoryLiveData.observe(viewLifecycleOwner, Observer {
            adapter?.setList(it)
        })
    }

    @ExperimentalStdlibApi
    override fun onResume() {
        super.onResume()
        // Refetched on every resume, so the header reflects changes made in the screens this page
        // opens.
        viewModel.fetchUserInfo()
    }

    override fun initData() {
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                LogUtils.e("点击")
                // Stops here whenever `checkLogin` returns false, before the double-click guard.
                if (!LoginManager.getInstance().checkLogin(context!!)) return
                // 防止快速点击
                if (CommonUtils.isFastDoubleClick()) return
               // Routes by the item's `id` field, not its position; ids outside 0–10 do nothing.
               when (this@MyTreasureFragment.adapter?.data?.get(position)?.id) {
                    0 -> ActivityUtils.startCommonWebActivity(
                        context!!, ApiConfig.getWebBaseUrl()
                                + "Myregion" + "?username=" + Uri.encode(userInfo?.nickName)
                                + "&viptime=" + (userInfo?.memberTimeOut?.toLong()?.div(1000))
                                + "&headimg=" + userInfo?.avatar
                                + "&userLevel=" + userInfo?.userLevel
                                + "&areaName=" + Uri.encode(userInfo?.areaName.toString())
                                + "&phone=" + userInfo?.phoneNum, userInfo?.nickName.toString()
                    )
                    1 -> ActivityUtils.startMyAccountActivity(context!!)
                    2 -> {
                        MobclickAgent.onEvent(context, "My-data-page")
                        ActivityUtils.startCommonWebActivity(
                            context!!, ApiConfig.getWebBaseUrl()
                                    + "Datatotality" + "?userLevel=" + userInfo?.userLevel, ""
                        )
                    }
                    3 -> ActivityUtils.startHomeVideoMoreActivity(
                        context!!,
                        "2",
                        context?.getString(R.string.my_like_video)!!,
                        0L
                    )
                    4 -> ActivityUtils.startShareRecordActivity(context!!)
                    5 -> ActivityUtils.startBrowsingHistoryActivity(context!!)
                    6 -> ActivityUtils.startCommonWebActivity(
                        activity!!, ApiConfig.getWebBaseUrl() + "share_card", ""
                    )
                    7 -> ActivityUtils.startAdviceFeedbackActivity(context!!)
                    // Item 8 branches on `helpVideoStatus`: "1" opens the company page, any other
                    // value opens the member centre.
                    8 -> openCompanyOrVipPage()
                    9 -> ActivityUtils.startCommonWebActivity(
                        requireContext(), ApiConfig.getWebBaseUrl() + "company_detail" + "?userLevel=" + userInfo?.userLevel +
                                "&areaName=" + Uri.encode(userInfo?.areaName.toString()) + "&areaId=" + userInfo?.areaId, ""
                    )
                    10 -> startVipCenter()
                }
            }
        })
        my_treasure_container.setTransitionListener(this)
        my_treasure_vip_warn_layout.setOnClickListener(this)
        my_treasure_order_obligation_tv.setOnClickListener(this)
        my_treasure_order_done_tv.setOnClickListener(this)
        my_treasure_order_canceled_tv.setOnClickListener(this)
        my_treasure_order_refunded_tv.setOnClickListener(this)
        my_treasure_settings_tv.setOnClickListener(this)
        my_treasure_nickname_tv.setOnClickListener(this)
        my_treasure_header_bg_iv.setOnClickListener(this)
        my_treasure_play_iv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Every header click first needs a login and passes the double-click guard, in that order.
        if (!LoginManager.getInstance().checkLogin(requireContext())) return
        // 防止快速点击
        if (CommonUtils.isFastDoubleClick()) return
        when (v?.id) {
            R.id.my_treasure_vip_warn_layout, R.id.my_treasure_play_iv, R.id.my_treasure_header_bg_iv -> startVipCenter()
            // Order tabs map to status arguments: obligation 1, done 2, canceled 3, refunded 0.
            R.id.my_treasure_order_obligation_tv -> ActivityUtils.startMyOrderActivity(
                requireContext(),
                1
            )
            R.id.my_treasure_order_done_tv -> ActivityUtils.startMyOrderActivity(requireContext(), 2)
            R.id.my_treasure_order_canceled_tv -> ActivityUtils.startMyOrderActivity(
                requireContext(),
                3
            )
            R.id.my_treasure_order_refunded_tv -> ActivityUtils.startMyOrderActivity(
                requireContext(),
                0
            )
            R.id.my_treasure_settings_tv -> ActivityUtils.startSettingsActivity(requireContext())
        }
    }

    /**
     * description ：滑动状态设置字体颜色
     */
    private val handler = object : Handler() {
        // Messages come from `onTransitionChange` (0 and 1) and from the user-info observer (2).
        // The `context as MainActivity` casts require the fragment to be hosted in MainActivity.
        override fun handleMessage(msg: Message) {
            // Header mostly expanded: light status-bar icons, and a logged-out user sees the
            // click-to-login text.
            if (msg.what == 0) {
                if (!LoginManager.getInstance().isLogin()) {
                    my_treasure_nickname_tv.text = getString(R.string.click_login)
                }
                ImmersionBar.with(context as MainActivity)//传入Activity或Fragment
                    .statusBarDarkFont(false)
                    .init()
            } else if (msg.what == 1) {
                if (!LoginManager.getInstance().isLogin()) {
                    my_treasure_nickname_tv.text = "  我的  "
                }
                ImmersionBar.with(context as MainActivity)//传入Activity或Fragment
                    .statusBarDarkFont(true)//单独指定状态栏黑色字体
                    .init()
            } else if (msg.what == 2) {
                showLoggedOutState()
            }
        }
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
    }

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
        // Called on each progress step; at 0.5 the colour is halfway between the two ends.
        nicknameColor = argbEvaluator.evaluate(progress, startColor, endColor) as Int
        // Safe calls tolerate callbacks that arrive when the synthetic view lookup returns null.
        my_treasure_nickname_tv?.setTextColor(nicknameColor)
        my_treasure_settings_tv?.setTextColor(nicknameColor)
        // Exactly 0.5 sends no message, so the status bar keeps its previous state at that point.
        if (progress < 0.5f) {
            handler.sendEmptyMessage(0)
        } else if (progress > 0.5f) {
            handler.sendEmptyMessage(1)
        }
    }

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
    }

    /**
     * description ：绑定用户信息
     */
    private fun bindUserInfo(userInfo: UserInfoBean?) {
        my_treasure_nickname_tv.text = userInfo?.nickName
        // Stays 0 for any level other than 1101, 1102 or 1108, and `setImageResource(0)` then
        // clears the label image. For 1101 the label and warning visibilities are set but the
        // label image is still cleared.
        var level = 0
        when (userInfo?.userLevel) {
            1101 -> {
                my_treasure_vip_label_iv.visibility = View.GONE
                my_treasure_vip_warn_layout.visibility = View.VISIBLE
            }
            1102 -> {
                my_treasure_vip_label_iv.visibility = View.VISIBLE
                level = R.mipmap.icon_my_treasure_vip
                my_treasure_vip_warn_layout.visibility = View.GONE
            }
            1108 -> {
                my_treasure_vip_label_iv.visibility = View.VISIBLE
                level = R.mipmap.icon_my_treasure_province_vip
                my_treasure_vip_warn_layout.visibility = View.GONE
            }
        }
        my_treasure_vip_label_iv.setImageResource(level)
        // Background and avatar load only when the fragment has a context and the URL is non-null;
        // otherwise the previous image stays.
        context?.let {
            userInfo?.backgroundImage?.let { backgroundUrl ->
                GlideImageEngine.getInstance().loadImage(
                    it,
                    backgroundUrl, my_treasure_header_bg_iv
                )
            }
        }
        context?.let {
            userInfo?.avatar?.let { avatarUrl ->
                GlideImageEngine.getInstance().loadAvatarImage(
                    it,
                    avatarUrl, my_treasure_avatar_iv
                )
            }
        }
    }

    /**
     * description ：显示退出登陆状态显示
     */
    fun showLoggedOutState() {
        // Resets every view that `bindUserInfo` sets to its default, so a later bind fully
        // replaces it.
        my_treasure_nickname_tv.text = getString(R.string.click_login)
        my_treasure_vip_warn_layout.visibility = View.VISIBLE
        my_treasure_header_bg_iv.setImageResource(R.mipmap.bg_mine_heder)
        my_treasure_avatar_iv.setImageResource(R.mipmap.icon_default_avatar)
        my_treasure_vip_label_iv.visibility = View.GONE
        my_treasure_vip_label_iv.setImageResource(0)
    }

    /**
     * description ：会员中心
     */
    fun startVipCenter() {
        // Built from the cached `userInfo`; `viptime` is the expiry converted to seconds, and with
        // no cached user every parameter reads "null".
        ActivityUtils.startCommonWebActivity(
            requireContext(),
            ApiConfig.getWebBaseUrl() +
                    "Myvip" + "?username=" + Uri.encode(userInfo?.nickName)
                    + "&viptime=" + (userInfo?.memberTimeOut?.toLong()?.div(1000))
                    + "&headimg=" + userInfo?.avatar
                    + "&userLevel=" + userInfo?.userLevel
                    + "&areaName=" + Uri.encode(userInfo?.areaName.toString()), getString(R.string.vip_center)
        )
    }

    /**
     * description ：公司详情或会员中心
     */
    fun openCompanyOrVipPage() {
        // Only the exact string "1" selects the company page; null and other values fall through
        // to the member centre.
        if (userInfo?.helpVideoStatus == "1") {
            ActivityUtils.startCommonWebActivity(
                requireContext(), ApiConfig.getWebBaseUrl() + "company_detail" + "?userLevel=" + userInfo?.userLevel +
                        "&areaName=" + Uri.encode(userInfo?.areaName.toString()) + "&areaId=" + userInfo?.areaId, ""
            )
        } else {
            startVipCenter()
        }
    }

    /**
     * description ：会员过期提示
     */
    private fun checkVipRenewTips(userInfo: UserInfoBean, rewardInfo: RewardInfoBean) {
        // Checked first, so no tip appears while the page is not the visible one.
        if (!visibleToUser) return
        val memberTimeOut = userInfo.memberTimeOut
        if (memberTimeOut.isNullOrEmpty()) return
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // A non-numeric `memberTimeOut` makes `toLong` throw.
        val expiredTime = memberTimeOut.toLong()
        val current = calendar.timeInMillis
        // The threshold is 604,800,000 ms (7 days). An already expired membership gives a negative
        // difference, so it is tipped too.
        if (expiredTime - current < 7 * 24 * 60 * 60 * 1000) {
            // Stores only the day of the month, read back and compared with today's.
            val lastShowDay = PreferenceImpl.getInstance().getInteger("vip_renew_tips")
            // 每天最多提示一次
            if (lastShowDay != day) {
                viewModel.showVipRenewPop(
                    requireContext(),
                    memberTimeOut,
                    rewardInfo.nonMemberProfit.toString(),
                    rewardInfo.memberProfit.toString(),
                    object : VipRenewDialog.Listener {
                        override fun onRenewClick() {
                            startVipCenter()
                        }
                    })
                // Saved after the dialog is requested, so any later response on the same day skips
                // the tip.
                PreferenceImpl.getInstance().put("vip_renew_tips", day)
            }
        }
    }

    @ExperimentalStdlibApi
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Updated before the reward fetch, so the renew check triggered afterwards sees the new
        // visibility.
        visibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            ImmersionBar.with(context as MainActivity)//传入Activity或Fragment
                .statusBarDarkFont(true)//单独指定状态栏黑色字体
                .init()
            // Reward amounts are refreshed each time the page becomes visible, which also enables
            // the renew tip on the next user-info response.
            viewModel.fetchRewardData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
