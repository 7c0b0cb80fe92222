/*
 * Exercises the contacts screens against the backend: the friend list with its pending count and
 * entries, contact search with keyword highlighting, new friends, and teams. Several tests open a
 * screen before any login so that its first load fails. They then log in and tap the empty view,
 * checking that the error view gives way to data. Rows are read through the ChatJobsBase helpers,
 * which lay lists out first, and started screens are checked by their intents. Share cancels are
 * counted by reading the backend's private fields through reflection.
 */
package com.brariro.hoo.chat

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.chat.ui.ContactsActivity
import com.brariro.hoo.chat.ui.ContactsSearchActivity
import com.brariro.hoo.chat.ui.ContactsTeamActivity
import com.brariro.hoo.chat.ui.NewFriendsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.BottomSharePopup

/** Contacts, contact search, new friends and teams. */
class ContactsJobsTest : ChatJobsBase() {
    /**
     * The empty-view text of a failed load, compared with emptyText() by the retry tests.
     */
    private val loadingError get() = app.getString(R.string.loading_error)

    private fun list(cls: Class<out android.app.Activity>, id: Int): RecyclerView =
        start(cls).get().findViewById(id)

    /**
     * Only a popup that is still showing counts, so a dismissed earlier popup is not taken for a
     * new one; the as? cast gives null when the latest popup is of another kind.
     */
    private fun sharePopup(): BottomSharePopup? =
        (shadowOf(app).latestPopupWindow as? BottomSharePopup)?.takeIf { it.isShowing }

    /** How many share cancels the backend was told of, for the user's shares. */
    private fun shareCallbacks(userId: String): Int {
        // getDeclaredField finds only fields declared on the object's own class, so an inherited
        // field name throws NoSuchFieldException.
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val shares = backend.field("shares") as List<*>
        // Sums the callbacks count over every share recorded for the user; the !! throws if the
        // list holds a null.
        return shares.filter { it!!.field("userId") == userId }.sumOf { it!!.field("callbacks") as Int }
    }

    @Test
    fun contactsListFriendsOpensChatsEntriesAndInvites() {
        val me = loggedInUser("13912000011")
        val contacts = start(ContactsActivity::class.java).get()
        val rv = contacts.findViewById<RecyclerView>(R.id.contacts_rv)
        // Waits on the adapter's data, then compares the laid-out rows' texts in order.
        waitUntil("the friends") { rv.quick().data.isNotEmpty() }
        assertEquals(listOf("林老师", "周经理"), rv.rowTexts())
        val pending = contacts.findViewById<TextView>(R.id.header_newfriend_count_tv)
        assertEquals(View.VISIBLE, pending.visibility)
        assertEquals("待开通2", pending.text.toString())
        assertOpensChat(startedBy { rv.row(0).performClick() }, "20001", 1, "林老师")
        // Each entry view is tapped in turn and must start its own screen.
        mapOf(R.id.contacts_top_search to ContactsSearchActivity::class.java,
            R.id.header_newfriend_layout to NewFriendsActivity::class.java,
            R.id.header_team_layout to ContactsTeamActivity::class.java).forEach { (entry, screen) ->
            assertEquals(screen.name, startedBy { contacts.findViewById<View>(entry).performClick() }?.component?.className)
        }

        val invite = contacts.findViewById<View>(R.id.title_bar_right_confirm_tv)
        invite.performClick()
        waitUntil("the share popup") { sharePopup() != null }
        sharePopup()!!.contentView.findViewById<View>(R.id.watch_bottom_share_friend_tv).performClick()
        waitUntil("handed to WeChat") { ShadowToast.getTextOfLatestToast() == "请先安装微信" }

        // A second popup, cancelled this time; the backend's cancel count for this user must reach
        // exactly 1.
        invite.performClick()
        waitUntil("the share popup again") { sharePopup() != null }
        sharePopup()!!.contentView.findViewById<View>(R.id.watch_bottom_share_pop_cancel).performClick()
        waitUntil("the cancel reported") { shareCallbacks(me.userId) == 1 }
    }

    @Test
    fun searchEachTypedNicknameHighlightsTheKeywordAndOpensChats() {
        val peer = loggedInUser("13912000012")
        // Renames the peer so that the search has a mixed-case nickname to match; the next login
        // makes another user the searcher.
        runBlocking { api.updateNickName("zq星ZQzq") }
        loggedInUser("13912000013")
        val search = start(ContactsSearchActivity::class.java).get()
        val input = search.findViewById<EditText>(R.id.contacts_search_home_et)
        val rv = search.findViewById<RecyclerView>(R.id.contact_search_rv)

        input.setText("林")
        waitUntil("the first results") { rv.quick().data.isNotEmpty() }
        assertEquals(listOf("林老师"), rv.rowTexts())
        input.setText("zq")
        // Waits on the row texts rather than on non-empty data, because the first query's results
        // are still in the adapter.
        waitUntil("the next results") { rv.rowTexts() == listOf("zq星ZQzq") }
        // every occurrence of the keyword, whatever its case
        val name = rv.row(0).findViewById<TextView>(R.id.item_contacts_name_tv).text as Spanned
        val marked = name.getSpans(0, name.length, ForegroundColorSpan::class.java)
            .map { name.getSpanStart(it) to name.getSpanEnd(it) }.sortedBy { it.first }
        // The keyword zq, matched without regard to case, is found at 0 to 2, 3 to 5 and 5 to 7 of
        // zq星ZQzq, and the two adjacent matches are separate spans.
        assertEquals(listOf(0 to 2, 3 to 5, 5 to 7), marked)
        assertOpensChat(startedBy { rv.row(0).performClick() }, peer.userId, 1, "zq星ZQzq")

        input.setText("")
        // Clearing the input empties the results at once, with no wait.
        assertTrue(rv.quick().data.isEmpty())
        input.setText("无此昵称")
        // A query with no match shows the no-data text in the empty view, not the error text.
        waitUntil("the no-data view") { rv.emptyText() == app.getString(R.string.empty_no_data) }
        search.findViewById<View>(R.id.search_home_cancel_tv).performClick()
        assertTrue(search.isFinishing)
    }

    @Test
    fun failedSearchShowsTheErrorViewAndReloads() {
        val search = start(ContactsSearchActivity::class.java).get() // the login has lapsed
        val rv = search.findViewById<RecyclerView>(R.id.contact_search_rv)
        search.findViewById<EditText>(R.id.contacts_search_home_et).setText("周")
        waitUntil("the error view") { rv.emptyText() == loadingError }
        loggedInUser("13912000014")
        rv.reload()
        waitUntil("the results") { rv.quick().data.isNotEmpty() }
        assertEquals(listOf("周经理"), rv.rowTexts())
    }

    @Test
    fun newFriendsKeepOneHeaderAcrossLoadsAndOpenChats() {
        val rv = list(NewFriendsActivity::class.java, R.id.new_friends_rv) // not logged in yet: fails
        waitUntil("the error view") { rv.emptyText() == loadingError }
        loggedInUser("13912000015")
        rv.reload()
        waitUntil("the new friends") { rv.quick().data.isNotEmpty() }
        // A single header after a failed load and a reload shows that the header is not added
        // again on each load.
        assertEquals(1, rv.quick().headerLayout!!.childCount)
        // The first row is a section header, so the friend is at position 1.
        assertEquals(listOf("近7天", "小吴"), rv.rowTexts())
        assertOpensChat(startedBy { rv.row(1).performClick() }, "20003", 1, "小吴")
    }

    @Test
    fun teamsSurviveAFailureReloadAndOpenTheGroupChat() {
        val rv = list(ContactsTeamActivity::class.java, R.id.contacts_team_rv) // not logged in yet: fails
        waitUntil("the error view") { rv.emptyText() == loadingError }
        loggedInUser("13912000016")
        rv.reload()
        waitUntil("the teams") { rv.quick().data.isNotEmpty() }
        // in no team yet: no section of one's own
        assertEquals(listOf(app.getString(R.string.mine_manage_team), "广东创业团"), rv.rowTexts().take(2))
        // The section header row starts nothing when tapped.
        assertNull(startedBy { rv.row(0).performClick() })
        assertOpensChat(startedBy { rv.row(1).performClick() }, "180000000000001", 2, "广东创业团")
    }

    @Test
    fun ownTeamAndManagedTeamsAreSections() {
        loggedInUser("13912000017")
        // the area deposit for Beijing paid: its team is the user's own
        val order = runBlocking { api.createOrder(1039, 110000, 1, "", 0.0, "").data }
        // The test stops here unless markPaid returns true for the order just created.
        assertTrue(backend.markPaid(order.orderNum!!))
        val rv = list(ContactsTeamActivity::class.java, R.id.contacts_team_rv)
        waitUntil("the teams") { rv.quick().data.isNotEmpty() }
        // With a team of one's own, its section and team come before the managed-teams section.
        assertEquals(listOf(app.getString(R.string.include_mine_team), "北京市团队",
            app.getString(R.string.mine_manage_team), "广东创业团"), rv.rowTexts().take(4))
    }
}
