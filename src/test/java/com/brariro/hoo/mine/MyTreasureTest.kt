/*
 * Opens MainActivity on its third page and checks MyTreasureFragment against the test backend.
 * mineTab must run first in each test because it sets main, which mine and every view helper go
 * through. The helpers read the fragment's views by id and read its entries as MineCategoryBean
 * rows. An entry's id, not its position, picks which row tapRow taps. comeBack simulates a return
 * to the tab and waits for fresh user info; each level or expiry change needs it before entries,
 * labels or the renew popup are read. The first test covers a non-member, every entry's target and
 * the 401 logout. The second moves one user through member, near-expiry and province levels.
 */
package com.brariro.hoo.mine

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brariro.hoo.R
import com.brariro.hoo.model.MineCategoryBean
import com.brariro.hoo.ui.activity.CommonWebActivity
import com.brariro.hoo.ui.activity.home.HomeVideoMoreActivity
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.ui.activity.mine.*
import com.brariro.hoo.ui.activity.settings.*
import com.brariro.hoo.ui.fragment.home.MyTreasureFragment
import com.brariro.hoo.utils.DateUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.ApiConfig

/** MainActivity's third tab: the user, its entries, logout on 401; entries and renew popup by level. */
class MyTreasureTest : MineTest() {
    /**
     * Set by mineTab; reading mine before that throws UninitializedPropertyAccessException.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * Recomputed on each access, and single() fails unless exactly one MyTreasureFragment is
     * attached.
     */
    private val mine get() = main.get().supportFragmentManager.fragments.filterIsInstance<MyTreasureFragment>().single()
    private fun <T : View> view(id: Int): T = mine.requireView().findViewById(id)
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    /**
     * The resource id the drawable was created from, or null when the ImageView has no drawable.
     */
    private fun image(id: Int) = view<ImageView>(id).drawable?.let { shadowOf(it).createdFromResId }
    private val rv get() = view<RecyclerView>(R.id.my_treasure_rv)
    private val rows get() = rv.items.map { it as MineCategoryBean }
    private val ids get() = rows.map { it.id }
    private val nick get() = view<TextView>(R.id.my_treasure_nickname_tv).text.toString()
    /**
     * Null unless the current popup holds the renew root, so other popups never count as the renew
     * one.
     */
    private val renewPopup get() = popup?.takeIf { it.contentView.findViewById<View>(R.id.pop_vip_renew_root) != null }

    /** MainActivity on its third tab, with the user info and the reward lines in. */
    private fun mineTab(phone: String): String {
        val name = user(phone).nickName
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Index 2 selects the third page of the pager.
        main.get().findViewById<ViewPager>(R.id.main_vp).currentItem = 2
        // Both the nickname and the reward line must be filled, since later asserts read both
        // right away.
        waitUntil("user info and rewards") { nick == name && view<TextView>(R.id.my_treasure_normal_warn_tv).text.isNotEmpty() }
        started()
        return name
    }

    /** Back on the tab from another screen: onResume asks for the user info again. */
    private fun comeBack() {
        // The old value is kept before the pause so the wait can tell a new answer from the old
        // one.
        val before = mine.viewModel.userInfoLiveData.value
        main.pause().resume()
        // The comparison is by identity, so a new answer ends the wait even when its content
        // equals the old one.
        waitUntil("user info again") { mine.viewModel.userInfoLiveData.value !== before }
    }

    private fun tapRow(id: Int): Intent {
        // Positions shift as entries come and go with the level, so the id is mapped to its
        // current index first. Id 8, for example, sits at index 8 for a one-year member and is
        // absent for a non-member.
        tap(row(rv, ids.indexOf(id)))
        return started()!!
    }

    /**
     * The URL is the failure message. The intent must target CommonWebActivity and start with the
     * web base URL followed by the page.
     */
    private fun web(i: Intent, page: String) = assertTrue(i.getStringExtra("web_load_url"),
        i.component!!.className == CommonWebActivity::class.java.name && i.getStringExtra("web_load_url")!!.startsWith(ApiConfig.getWebBaseUrl() + page))

    /**
     * Makes an order through the API and has the backend mark it paid, which changes the user's
     * level.
     */
    private fun pay(type: Int, recordId: Long) =
        runBlocking { backend.markPaid(api.createOrder(type, recordId, 2, "127.0.0.1", 0.0, "").data.orderNum) }

    @Test
    fun showsTheUserOpensEachEntryAndLogsOutOn401() {
        val name = mineTab("13910000001")
        val reward = runBlocking { api.getRewardInfo() }.data
        // The warn line is built from nonMemberProfit, so it tracks whatever the backend returns.
        assertEquals("非会员分享视频有机会赚${reward.nonMemberProfit}元", view<TextView>(R.id.my_treasure_normal_warn_tv).text.toString())
        assertTrue(shown(R.id.my_treasure_vip_warn_layout) && !shown(R.id.my_treasure_vip_label_iv))
        assertEquals("$name\n您还不是会员", rows.last().name)

        // A non-member's region URL carries viptime=null. After paying, the same entry carries the
        // expiry in seconds.
        web(tapRow(0), "Myregion?username=${Uri.encode(name)}&viptime=null&")
        web(tapRow(6), "share_card")
        web(tapRow(10), "Myvip?username=${Uri.encode(name)}")
        for ((id, screen) in listOf(1 to MyAccountActivity::class.java, 3 to HomeVideoMoreActivity::class.java,
                4 to ShareRecordActivity::class.java, 5 to BrowsingHistoryActivity::class.java, 7 to AdviceFeedbackActivity::class.java)) {
            assertEquals(screen.name, tapRow(id).component!!.className)
        }
        // Each order link opens MyOrderActivity with an order_start_index: 1, 2 and 3 for the
        // first three, while refunded opens tab 0.
        for ((id, tab) in listOf(R.id.my_treasure_order_obligation_tv to 1, R.id.my_treasure_order_done_tv to 2,
                R.id.my_treasure_order_canceled_tv to 3, R.id.my_treasure_order_refunded_tv to 0)) {
            tap(view(id))
            assertEquals(tab, started(MyOrderActivity::class.java).getIntExtra("order_start_index", -1))
        }
        tap(view(R.id.my_treasure_settings_tv))
        started(SettingsActivity::class.java)

        // the login lost (401): the logged-out view
        login.serverRandom = "00000000"
        // Returning to the tab is what sends the user-info request that now fails.
        comeBack()
        waitUntil("logged-out view") { nick == app.getString(R.string.click_login) }
        assertFalse(login.isLogin() || shown(R.id.my_treasure_vip_label_iv))
        assertEquals(R.mipmap.icon_default_avatar, image(R.id.my_treasure_avatar_iv))
        // Logged out, ids 2 and 10 are gone, and the entry at position 1 leads to LoginActivity.
        assertEquals(listOf(0, 1, 3, 4, 5, 6, 7), ids)
        tap(row(rv, 1))
        started(LoginActivity::class.java)
    }

    @Test
    fun entriesAndTheRenewPopupFollowLevelAndExpiry() {
        val phone = "13910000002"
        val name = mineTab(phone)
        // A non-member sees entry 10, the member offer, after the common ones.
        assertEquals(listOf(0, 1, 3, 4, 5, 6, 7, 10), ids)
        // The renew check is made only after a return to the tab, the point where the popup would
        // appear.
        comeBack()
        assertEquals("never a member", null, renewPopup)

        pay(1014, 0)
        comeBack()
        comeBack()
        // After paying, 2 and 8 join the list and 10 leaves it.
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 6, 7, 8), ids)
        // memberTimeOut is in milliseconds. The web URLs below divide it by 1000 to get seconds.
        val until = mine.viewModel.userInfoLiveData.value!!.data.memberTimeOut!!.toLong()
        assertEquals("$name\n一年vip会员\n${DateUtils.stringToDateNosss(until.toString())}\n服务到期", rows.last().name)
        assertTrue(shown(R.id.my_treasure_vip_label_iv) && !shown(R.id.my_treasure_vip_warn_layout))
        assertEquals(R.mipmap.icon_my_treasure_vip, image(R.id.my_treasure_vip_label_iv))
        web(tapRow(2), "Datatotality?userLevel=1102")
        web(tapRow(8), "Myvip?username=${Uri.encode(name)}&viptime=${until / 1000}&")
        web(tapRow(0), "Myregion?username=${Uri.encode(name)}&viptime=${until / 1000}&")

        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        val day = 24 * 3600 * 1000L
        // An expiry 8 days away brings no popup, while 6 days away brings one. The tests place the
        // threshold between the two.
        setBackendUser(phone, "memberUntil", System.currentTimeMillis() + 8 * day)
        comeBack()
        assertEquals(null, renewPopup)
        val soon = System.currentTimeMillis() + 6 * day
        setBackendUser(phone, "memberUntil", soon)
        comeBack()
        val renew = renewPopup!!
        assertTrue(renew.isShowing)
        assertEquals("您的会员将于${DateUtils.stringToDateNosss(soon.toString())}到期",
            renew.contentView.findViewById<TextView>(R.id.pop_vip_renew_expire_tv).text.toString())
        tap(renew.contentView.findViewById(R.id.pop_vip_renew_renew_tv))
        assertFalse(renew.isShowing)
        web(started()!!, "Myvip?username=${Uri.encode(name)}&viptime=${soon / 1000}&")
        comeBack()
        // The same popup object after another return means no second renew popup was made that
        // day.
        assertTrue("once a day", renewPopup === renew)

        // A second paid order with an area id raises the user to the province level.
        pay(1039, 440000)
        comeBack()
        // Entry 9 replaces entry 8 at this level, and the last row shows the company name instead
        // of the expiry.
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 6, 7, 9), ids)
        assertEquals("$name\n广东省公司", rows.last().name)
        assertEquals(R.mipmap.icon_my_treasure_province_vip, image(R.id.my_treasure_vip_label_iv))
        assertEquals(ApiConfig.getWebBaseUrl() + "company_detail?userLevel=1108&areaName=${Uri.encode("广东省")}&areaId=440000",
            tapRow(9).getStringExtra("web_load_url"))
    }
}
