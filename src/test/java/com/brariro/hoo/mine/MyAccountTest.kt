/*
 * Drives the account screen against the test backend, which MineTest shares with api and the
 * logged-in user. The first test starts with no income and checks the closed withdraw state. It
 * then adds one settled and one unsettled income and checks the amounts, the tip popup, the
 * details link and the withdraw link. The second test seeds seventeen entries and loads the
 * details lists through a failing first load. It pages the full list and opens two flows,
 * comparing each detail screen with what the API returns. Each test logs in its own phone number.
 */
package com.brariro.hoo.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.model.AccountDetailsBean
import com.brariro.hoo.ui.activity.mine.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import unnamed.*

/** My account: amounts, withdrawing closed or open, the tips; the details lists, one flow's details. */
class MyAccountTest : MineTest() {
    // Status text id on the second-level details screen, read by both flow checks of the second
    // test.
    private val status = R.id.account_second_details_income_status_tv
    // Recomputed on each call: the list of every AccountDetailsFragment the activity holds, in
    // fragment-manager order. The second test reads index 0 as the full list and index 1 as the
    // entries waiting to settle.
    private fun lists(a: MyAccountDetailsActivity) = a.supportFragmentManager.fragments
        .filterIsInstance<AccountDetailsFragment>().map { it.requireView().findViewById<RecyclerView>(R.id.account_details_rv) }

    @Test
    fun amountsTipsAndEntries() {
        val phone = "13910000011"
        user(phone)
        val screen = Robolectric.buildActivity(MyAccountActivity::class.java).setup()
        val a = screen.get()
        // ¥0.0 withdrawable shows that the account answer has arrived for a user with no income
        // yet.
        waitUntil("account") { text(a, R.id.my_account_can_withdraw_content) == "¥0.0" }
        assertTrue(shown(a, R.id.my_account_cant_withdraw_layout))
        assertEquals("暂无可提现金额", text(a, R.id.my_account_cant_withdraw_tv))
        assertFalse(shown(a, R.id.my_account_withdraw_tv))

        // The assertions below expect the settled 30.0 to become withdrawable and the unsettled
        // 12.5 to show under the waiting total.
        backend.addIncome(phone, 30.0, true)
        backend.addIncome(phone, 12.5, false)
        // The wait below depends on this pause and resume making the screen ask for the account
        // again.
        screen.pause().resume()
        waitUntil("money") { text(a, R.id.my_account_can_withdraw_content) == "¥30.0" }
        // The expected tip texts are read from the API rather than written into the test.
        val account = runBlocking { api.getAccount() }.data
        assertEquals(listOf("¥12.5", account.unCloseAccountTip),
            texts(a, R.id.my_account_total_withdraw_content, R.id.my_account_total_withdraw_wait_tips_tv))
        assertFalse(shown(a, R.id.my_account_cant_withdraw_layout))

        // Tapping the title opens a popup whose text must equal unCloseAccountTipDetail. Its
        // confirm button is tapped before the title bar can be reached.
        tap(a, R.id.my_account_total_withdraw_title)
        assertEquals(account.unCloseAccountTipDetail, popup.contentView.findViewById<TextView>(R.id.pop_withdrawal_tips_tv).text.toString())
        tap(popup.contentView.findViewById(R.id.pop_withdrawal_tips_confirm_tv))
        tap(a, R.id.title_bar_right_confirm_tv)
        // The right title-bar button opens the details screen, whose first list must end on the
        // no-data text.
        val empty = lists(open(MyAccountDetailsActivity::class.java))[0]
        waitUntil("empty view") { empty.emptyText == app.getString(R.string.empty_no_data) }
        tap(a, R.id.my_account_withdraw_tv)
        started(WithdrawActivity::class.java)
    }

    @Test
    fun detailsFailThenReloadPageByFifteenAndOpenAFlow() {
        val phone = "13910000012"
        user(phone)
        // Settled incomes of 1.0 through 16.0. With the reward from the buyer below, this gives
        // the 17 entries pages() expects, more than one page of fifteen.
        repeat(16) { backend.addIncome(phone, 1.0 + it, true) }
        // Another user opens the share and buys. That yields the one reward entry, the single row
        // of the to-settle list.
        seenBy("13910000013", share(), buys = true)
        // failThenReload gets the lambda that builds the details screen, and its result is
        // destructured into the two lists.
        val (all, toSettle) = failThenReload { lists(Robolectric.buildActivity(MyAccountDetailsActivity::class.java).setup().get()) }
        pages(all, 17)
        settle()
        assertEquals(listOf(17, 1), listOf(all.items.size, toSettle.items.size))

        tap(row(toSettle, 0))
        val reward = open(AccountSecondDetailsActivity::class.java)
        // The row's own id asks the API for the same flow the screen shows.
        val flow = runBlocking { api.getTransFlowDetail((toSettle.items[0] as AccountDetailsBean).id) }.data
        waitUntil("details") { text(reward, R.id.account_second_details_title_tv) == "分享奖励" }
        assertEquals(listOf(flow.transFlow!!.rewardDescribe, "+" + flow.transFlow!!.amount, "收入", "等待结算"), texts(reward,
            R.id.account_second_details_reward_tips_tv, R.id.account_second_details_income_tv, R.id.account_second_details_type_tv, status))
        assertFalse(shown(reward, R.id.account_second_details_remark_layout))
        // The adapter's rows are mixed: a TagGroup of order numbers, then a BalanceItem holding
        // the balance after the flow, then a TradeGroup of trade numbers.
        val rows = (reward.findViewById<RecyclerView>(R.id.account_second_details_rv).adapter as DetailsAdapter).data
        // The expected side joins every order number, the balance after and every trade number.
        // The actual side holds three values, so the two match only when the flow has exactly one
        // order and one trade.
        assertEquals(flow.orderNumList + flow.transFlow!!.afterVal.toString() + flow.tradeNoList.map { it.tradeNo },
            listOf((rows[0] as TagGroup).orders[0], (rows[1] as BalanceItem).value, (rows[2] as TradeGroup).trades[0].tradeNo))

        // The last row of seventeen is the 1.0 income, the first one added, as the wait on "+1.0"
        // shows.
        tap(row(all, 16))
        val income = open(AccountSecondDetailsActivity::class.java)
        waitUntil("details") { text(income, R.id.account_second_details_income_tv) == "+1.0" }
        assertEquals(listOf("人工入账", "已结算"), texts(income, R.id.account_second_details_remark_tv, status))
    }
}
