/*
 * Shows one order's details: initView reads the order id from the launching Intent and sets up the
 * view model, initData loads the order through a LiveData, and each successful result is stored
 * and drawn by bindOrderDetails. initListener wires the buttons. Cancel asks for confirmation,
 * then calls cancelOrder, posts an EventBus event and closes the screen. Pay opens the pay screen
 * with fields of the loaded order. The app bar's collapse state switches the toolbar style. The
 * calls must run in onCreate's order, because viewModel is only assigned in initView, and the pay
 * click needs orderDetailsBean to have been loaded first.
 */
package com.brariro.hoo.ui.activity.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.model.order.OrderDetailsBean
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.DateUtils
import com.brariro.hoo.utils.DialogUtils
import com.brariro.hoo.utils.SpannableUtils
import com.brariro.hoo.utils.Uiutils
import com.brariro.hoo.viewmodel.order.OrderDetailsViewModel

import kotlinx.android.synthetic.main.activity_order_details.*

import org.greenrobot.eventbus.EventBus

import unnamed.AppBarStateChangeListener
import unnamed.CommonDialog
import unnamed.ErrorHandler
import unnamed.GlideImageEngine
import unnamed.MessageEvent
import unnamed.ViewModelFactory

/**
 * 订单详情页
 */
class OrderDetailsActivity : AppCompatActivity() {

    /**
     * Read from the "orderType" extra, with 0 when the extra is absent.
     */
    private var orderType: Int = 0
    /**
     * Read from the "orderId" extra, with 0 when absent. It is used both to load the order and, as
     * a string, to cancel it.
     */
    private var orderId: Long = 0
    private lateinit var viewModel: OrderDetailsViewModel
    /**
     * Assigned only when a load succeeds. Reading it earlier throws, since it is lateinit.
     */
    private lateinit var orderDetailsBean : OrderDetailsBean

    @RequiresApi(21)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)

        // The transparent status bar lets content draw under it, which is why initView pushes the
        // title layout down by the status bar height.
        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(true)
                .init()

        // initView must come first, since initData and the cancel listener both use viewModel.
        initView()
        initData()
        initListener()
    }

    @RequiresApi(21)
    fun initView() {
        viewModel = ViewModelProvider(this, ViewModelFactory()).get(OrderDetailsViewModel::class.java)
        orderType = intent.getIntExtra("orderType", 0)
        orderId = intent.getLongExtra("orderId", 0)
        // The title layout gets a top margin equal to the status bar height, so it sits just below
        // the transparent status bar.
        val layoutParams = Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, Uiutils.getStatusBarHeight(this), 0, 0)
        order_details_title_layout.layoutParams = layoutParams
    }

    fun initData() {
        // The observer is tied to this activity's lifecycle. Failed results are ignored, so the
        // views keep their layout defaults and orderDetailsBean stays unset.
        viewModel.loadDetails(orderId).observe(this, object : Observer<BaseResult<OrderDetailsBean>> {
            override fun onChanged(it: BaseResult<OrderDetailsBean>) {
                if (it.isSuccess) {
                    orderDetailsBean = it.data
                    bindOrderDetails()
                }
            }
        })
    }

    fun initListener() {
        // 取消订单
        order_details_cancel_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                DialogUtils.showCommonDialog(this@OrderDetailsActivity,
                        getString(R.string.question_cancel_order),
                        getString(R.string.cancel),
                        getString(R.string.confirm),
                        object : CommonDialog.Listener {
                            override fun onConfirm(dialog: CommonDialog) {
                                // cancelOrder takes the id as text, so 12345L is sent as "12345".
                                val id = orderId.toString()
                                viewModel.cancelOrder(id).observe(this@OrderDetailsActivity, object : Observer<BaseResult<Void>> {
                                    override fun onChanged(it: BaseResult<Void>) {
                                        if (it.isSuccess) {
                                            // On success, a "notify_order" event with an empty
                                            // payload goes to EventBus subscribers before this
                                            // screen finishes. On failure, ErrorHandler gets the
                                            // code and message.
                                            EventBus.getDefault().post(MessageEvent("notify_order", ""))
                                            finish()
                                        } else {
                                            ErrorHandler.handleError(this@OrderDetailsActivity, it.code, it.msg)
                                        }
                                    }
                                })
                                // The dialog closes as soon as the request starts; the result
                                // arrives later through the observer.
                                dialog.dismiss()
                            }

                            override fun onCancel(dialog: CommonDialog) {
                                dialog.dismiss()
                            }
                        })
            }
        })
        // 购买订单
        order_details_pay_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // The remaining time is passed in whole seconds: with expireTime 600000 ms after
                // now it becomes 600. Long division truncates, and a past expireTime gives a
                // negative value.
                ActivityUtils.startPayActivity(this@OrderDetailsActivity,
                        orderDetailsBean.price,
                        orderDetailsBean.type,
                        orderDetailsBean.recordId,
                        (orderDetailsBean.expireTime - System.currentTimeMillis()) / 1000,
                        orderDetailsBean.orderNum,
                orderDetailsBean.areaFullName.toString()
                )
            }
        })
        // 返回
        order_details_title_bar_back_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                finish()
            }
        })

        // 根据折叠状态切换标题栏样式
        order_details_appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateChangeListener.State?) {
                // Only COLLAPSED gives a white toolbar, a visible title and the dark back icon.
                // EXPANDED and every other state, null included, get the same transparent style.
                when (state) {
                    AppBarStateChangeListener.State.EXPANDED -> {
                        order_details_toolbar.setBackgroundResource(R.color.transparent)
                        order_details_bar_title_tv.visibility = View.GONE
                        order_details_title_bar_back_iv.setImageResource(R.mipmap.icon_status_title_bar_back_white)
                    }
                    AppBarStateChangeListener.State.COLLAPSED -> {
                        order_details_toolbar.setBackgroundResource(R.color.white)
                        order_details_bar_title_tv.visibility = View.VISIBLE
                        order_details_title_bar_back_iv.setImageResource(R.mipmap.icon_status_title_bar_back)
                    }
                    else -> {
                        order_details_toolbar.setBackgroundResource(R.color.transparent)
                        order_details_bar_title_tv.visibility = View.GONE
                        order_details_title_bar_back_iv.setImageResource(R.mipmap.icon_status_title_bar_back_white)
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消订单计时器
        order_details_count_down_tv.cancelCountDown()
    }

    /**
     * Builds display strings by concatenation, so the lint warning on hard-coded text is
     * suppressed.
     */
    @SuppressLint("SetTextI18n")
    fun bindOrderDetails() {
        // 订单状态
        when (orderDetailsBean.payStatus) {
            1 -> {
                order_details_status_tv.text = getString(R.string.order_obligation)
                order_details_amount_tv.text = "${getString(R.string.order_obligation)}: ¥" + orderDetailsBean.price
                order_details_pay_layout.visibility = View.VISIBLE
                // Same seconds-left formula as the pay click, evaluated once when the order is
                // bound.
                order_details_count_down_tv.startCountDown(((orderDetailsBean.expireTime - System.currentTimeMillis())/1000 ))
                order_details_status_iv.setImageResource(R.mipmap.icon_order_details_obligation)
            }
            2 -> {
                order_details_status_tv.text = getString(R.string.order_done)
                order_details_amount_tv.visibility = View.INVISIBLE
                order_details_count_down_tv.visibility = View.INVISIBLE
                order_details_status_iv.setImageResource(R.mipmap.icon_order_details_done)
            }
            3 -> {
                order_details_status_tv.text = getString(R.string.order_canceled)
                order_details_count_down_tv.visibility = View.INVISIBLE
                order_details_amount_tv.text = orderDetailsBean.cancelDescribe
                order_details_status_iv.setImageResource(R.mipmap.icon_order_details_cancel)
            }
        }
        // VIP卡或封面
        when (orderDetailsBean.type) {
            // Types 1014 and 1039 show the card layout with a fixed image chosen by type. 1016
            // shows the cover layout with picPath loaded through GlideImageEngine. For other
            // types, both layouts keep their layout visibility.
            1014, 1039 -> {
                order_details_vip_layout.visibility = View.VISIBLE
                order_details_cover_layout.visibility = View.GONE
                order_details_vip_cover_iv.setImageResource(if (orderDetailsBean.type == 1014)
                   R.mipmap.icon_order_365_vip else R.mipmap.icon_details_provincial_vip)
            }
            1016 -> {
                order_details_vip_layout.visibility = View.GONE
                order_details_cover_layout.visibility = View.VISIBLE
                GlideImageEngine.getInstance().loadImage(this, orderDetailsBean.picPath, order_details_cover_iv)
            }
        }
        // 封面或VIP卡详细信息
        order_details_vip_title_tv.text = orderDetailsBean.describeOne
        order_details_vip_price_tv.text = orderDetailsBean.describeTwo
        order_details_vip_income_tv.text = orderDetailsBean.describeThree
        order_details_title_tv.text = orderDetailsBean.productName
        order_details_amount_num_tv.text = "¥ " + orderDetailsBean.price
        // 订单总额
        val totalPrice = "¥" + orderDetailsBean.price
        // The size span runs from index 1 to the end, so the leading "¥" at index 0 keeps its
        // normal size. For "¥99.00", only "99.00" is resized.
        order_details_total_num_tv.text = SpannableUtils.changeSize(totalPrice, 18, 1, totalPrice.length)
        // 订单编号
        order_details_content_tv.text = "订单编号: " + orderDetailsBean.orderNum
        // 下单时间
        order_details_time_tv.text = "下单时间: " + DateUtils.stringToDate(orderDetailsBean.createTime.toString())
    }
}
