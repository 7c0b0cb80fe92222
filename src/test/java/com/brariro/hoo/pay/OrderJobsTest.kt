/*
 * Covers order lists, order details, paying a cancelled order, the receipt and the account-error
 * screen against the test backend, each test logging in its own user. Screens are started through
 * ActivityUtils from host and taken with next, or opened from an intent that drain returned. order
 * makes unpaid orders through the API, and listed reads them back by pay status. The RecyclerView
 * extensions read an order tab's rows and its empty or error text, and press a button inside a
 * laid-out row. MyOrderActivity.list picks its tab by the fragment's payStatus argument, not by
 * pager position.
 */
package com.brariro.hoo.pay

import android.content.ContentUris
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.model.order.OrderListBean
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.ui.activity.mine.MyOrderActivity
import com.brariro.hoo.ui.activity.mine.OrderDetailsActivity
import com.brariro.hoo.ui.activity.pay.PayActivity
import com.brariro.hoo.ui.activity.pay.ReceiptDetailsActivity
import com.brariro.hoo.ui.dialog.AccountErrorDialogActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.weiget.empty.EmptyView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import unnamed.ItemOrderAdapter
import unnamed.MyOrderAllFragment
import java.net.URL
import javax.imageio.ImageIO

class OrderJobsTest : PayTestBase() {

    /** Unpaid orders made through the API: VIP ones for each record, or one video order. */
    private fun order(type: Int, recordId: Long): String =
        runBlocking { api.createOrder(type, recordId, 2, "127.0.0.1", 0.0, "").data.orderNum!! }

    private fun listed(payStatus: Int): List<OrderListBean> = runBlocking { api.getOrderList(payStatus, 1).data }

    private fun myOrders(tab: Int): MyOrderActivity {
        ActivityUtils.startMyOrderActivity(host, tab)
        return next(MyOrderActivity::class.java)
    }

    /** The list of the tab showing orders of [payStatus]. */
    private fun MyOrderActivity.list(payStatus: Int): RecyclerView =
        supportFragmentManager.fragments.filterIsInstance<MyOrderAllFragment>()
            .single { it.requireArguments().getInt("payStatus") == payStatus }
            .requireView().findViewById(R.id.my_order_all_rv)

    private fun RecyclerView.rows() = (adapter as ItemOrderAdapter).data

    /**
     * Null when there is no empty layout or it has no first child. Any child that is not an
     * EmptyView makes the cast throw.
     */
    private fun RecyclerView.emptyText() =
        ((adapter as ItemOrderAdapter).emptyLayout?.getChildAt(0) as EmptyView?)?.findViewById<TextView>(R.id.view_empty_tv)

    /**
     * The !! throws for a row not laid out yet, so callers first wait for the view holder.
     */
    private fun RecyclerView.press(row: Int, id: Int) =
        findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()

    @Test
    fun myOrdersListEachStatusAndPageByFifteen() {
        login("13990000021")
        (1L..17L).forEach { order(1014, it) }
        runBlocking { api.cancelOrder("${listed(1).last().orderId}") }
        val orders = myOrders(1)
        // itemCount also counts the empty layout, so the empty tab passes this wait once it has
        // loaded.
        pump("four tabs loaded") { (0..3).all { orders.list(it).adapter?.let { a -> a.itemCount > 0 } == true } }
        assertEquals(1, orders.findViewById<androidx.viewpager.widget.ViewPager>(R.id.my_order_vp).currentItem)
        val all = orders.list(0)
        // Only the first page of fifteen has arrived; the scroll below brings the other two.
        assertEquals(15, all.rows().size)
        settle(500)
        all.scrollBy(0, 20000)
        pump("second page") { all.rows().size == 17 }
        assertTrue(orders.list(1).rows().all { it.payStatus == 1 })
        assertEquals(listOf(3), orders.list(3).rows().map { it.payStatus })
        // Tab 2 is empty and shows the no-data text.
        assertTrue(orders.list(2).rows().isEmpty())
        assertEquals("暂无数据", orders.list(2).emptyText()!!.text.toString())
    }

    @Test
    fun listFailsWithoutLoginAndReloads() {
        // Without a login the list ends on the loading-error text. Clicking it after logging in
        // reloads the single new order.
        val orders = myOrders(0)
        val all = orders.list(0)
        pump("error view") { all.emptyText() != null }
        assertEquals(orders.getString(R.string.loading_error), all.emptyText()!!.text.toString())
        login("13990000022")
        order(1016, 1001)
        all.emptyText()!!.performClick()
        pump("reloaded") { all.rows().size == 1 }
    }

    @Test
    fun rowCancelsPaysAndOpensDetailsWhoseCancelRefreshesTheTabs() {
        login("13990000023")
        order(1014, 1)
        val video = order(1016, 1003)
        val orders = myOrders(1)
        val unpaid = orders.list(1)
        // Waiting for the second row's view holder lets press() find the buttons of either row.
        pump("unpaid orders") { unpaid.rows().size == 2 && unpaid.findViewHolderForAdapterPosition(1) != null }
        val vip = unpaid.rows().single { it.type == 1014 }
        unpaid.press(unpaid.rows().indexOf(vip), R.id.item_order_all_cancel_pay_tv)
        answer("确定取消该订单吗？", "确定")
        // The cancel refreshes every tab: the VIP order moves to tab 3 and one unpaid order stays.
        pump("all tabs refreshed") { orders.list(3).rows().map { it.orderId } == listOf(vip.orderId) && unpaid.rows().size == 1 }
        unpaid.press(0, R.id.item_order_all_pay_tv)
        val start = drain().single()
        assertEquals(video, start.getStringExtra("orderNum"))
        assertEquals(12.0, start.getDoubleExtra("pay_amount", 0.0), 0.0)
        assertEquals(1003L, start.getLongExtra("recordId", 0))
        // The remaining countdown is passed in seconds: 900 is fifteen minutes, and the range
        // allows for time already spent.
        assertTrue(start.getLongExtra("count_down", 0) in 890..900)
        unpaid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = drain().single()
        // Tapping the row itself opens the details with the order id and orderType 1.
        assertEquals(unpaid.rows()[0].orderId.toLong(), opened.getLongExtra("orderId", 0))
        assertEquals(1, opened.getIntExtra("orderType", 0))
        val details = open(OrderDetailsActivity::class.java, opened)
        pump("details") { details.findViewById<View>(R.id.order_details_pay_layout).visibility == View.VISIBLE }
        details.findViewById<View>(R.id.order_details_cancel_tv).performClick()
        answer("确定取消该订单吗？", "确定")
        // Cancelling from the details closes them and refreshes the tabs: tab 3 then holds both
        // cancelled orders.
        pump("details closed, tabs refreshed") { details.isFinishing && unpaid.rows().isEmpty() && orders.list(3).rows().size == 2 }
        assertEquals(1, events.of("notify_order").size)
        // the pay screen opened before the cancel pays again: the server's answer, and no new order
        val pay = open(PayActivity::class.java, start)
        pay(pay, R.id.pay_wechat_layout)
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast())
        // No unpaid order remains, so paying the cancelled one created nothing new.
        assertTrue(listed(1).isEmpty())
    }

    @Test
    fun detailsShowStatusViewsAndCardByTypeAndPay() {
        login("13990000024")
        // One unpaid video order, one paid order and one cancelled order, so each status view has
        // a case.
        val video = order(1016, 1001)
        backend.markPaid(order(1014, 0))
        order(1039, 110000)
        runBlocking { api.cancelOrder("${listed(1).single { it.type == 1039 }.orderId}") }
        // Opens the details for an order's status and id, and waits until the content text has
        // loaded.
        fun details(o: OrderListBean): OrderDetailsActivity {
            ActivityUtils.startOrderDetailsActivity(host, o.payStatus, o.orderId.toLong())
            return next(OrderDetailsActivity::class.java).also { d -> pump("details") { text(d, R.id.order_details_content_tv).isNotEmpty() } }
        }
        // Returns the raw visibility so INVISIBLE and GONE can be told apart.
        fun OrderDetailsActivity.shown(id: Int) = findViewById<View>(id).visibility
        val all = listed(0)
        val done = details(all.single { it.type == 1014 })
        assertEquals("已完成", text(done, R.id.order_details_status_tv))
        assertEquals(View.INVISIBLE, done.shown(R.id.order_details_amount_tv))
        assertEquals(View.GONE, done.shown(R.id.order_details_pay_layout))
        assertEquals(View.VISIBLE, done.shown(R.id.order_details_vip_layout))
        val cancelled = details(all.single { it.type == 1039 })
        assertEquals("已取消", text(cancelled, R.id.order_details_status_tv))
        assertEquals("用户取消", text(cancelled, R.id.order_details_amount_tv))
        assertEquals(View.VISIBLE, cancelled.shown(R.id.order_details_vip_layout))
        val toPay = details(all.single { it.type == 1016 })
        assertEquals("待付款", text(toPay, R.id.order_details_status_tv))
        assertEquals(View.VISIBLE, toPay.shown(R.id.order_details_pay_layout))
        assertEquals(View.VISIBLE, toPay.shown(R.id.order_details_cover_layout))
        assertEquals(View.GONE, toPay.shown(R.id.order_details_vip_layout))
        // The details countdown must read 00:14:xx or 00:15:xx.
        pump("countdown") { text(toPay, R.id.custom_count_down_time_tv).matches(Regex("00:1[45]:\\d\\d")) }
        toPay.findViewById<View>(R.id.order_details_pay_tv).performClick()
        val start = drain().single()
        assertEquals(PayActivity::class.java.name, start.component!!.className)
        assertEquals(video, start.getStringExtra("orderNum"))
    }

    @Test
    fun receiptShowsItsPictureAndAccountErrorOnlyLeavesByLoggingOut() {
        login("13990000025")
        val num = order(1014, 0)
        backend.markPaid(num)
        val pic = runBlocking { api.confirmPaySucceed(num).data.receiptPic }
        ActivityUtils.startReceiptDetailsActivity(host, pic)
        val receipt = next(ReceiptDetailsActivity::class.java)
        pump("receipt picture") { receipt.findViewById<ImageView>(R.id.receipt_details_iv).drawable != null }
        // 保存到相册 writes the picture, at its own size, into MediaStore's images
        val served = ImageIO.read(URL(pic))
        receipt.findViewById<View>(R.id.title_bar_right_confirm_tv).performClick()
        pump("saved toast") { ShadowToast.getTextOfLatestToast() == receipt.getString(R.string.save_local_album_succeed) }
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Exactly one image must exist in MediaStore after the save.
        val id = receipt.contentResolver.query(images, arrayOf(MediaStore.Images.Media._ID), null, null, null)!!
            .use { assertEquals(1, it.count); it.moveToFirst(); it.getLong(0) }
        val image = receipt.contentResolver.openInputStream(ContentUris.withAppendedId(images, id)).use { BitmapFactory.decodeStream(it) }
        assertEquals(served.width to served.height, image.width to image.height)
        ActivityUtils.startAccountErrorActivity(host, "账号已被禁用")
        val error = next(AccountErrorDialogActivity::class.java)
        assertEquals("账号已被禁用", text(error, R.id.account_error_content_tv))
        // A full back press, down then up, must leave the dialog open.
        error.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        error.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(error.isFinishing)
        // Only its button leaves: it starts LoginActivity, logs out and finishes the dialog.
        error.findViewById<View>(R.id.pop_account_error_back_tv).performClick()
        assertEquals(LoginActivity::class.java.name, drain().single().component!!.className)
        assertFalse(LoginManager.getInstance().isLogin())
        assertTrue(error.isFinishing)
    }
}
