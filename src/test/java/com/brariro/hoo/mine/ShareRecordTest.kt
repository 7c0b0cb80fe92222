/*
 * Builds one share link that sixteen users see, one of whom buys, plus fifteen more shares. It
 * then checks the share-record list, the counts on the link's row, and the two people lists those
 * counts open. The records list and the registered list are both loaded through failThenReload.
 * Its lambda builds or opens the screen and returns the lists to watch. The registered list
 * arrives whole, so scrolling to its end must not add rows. The opened list must hold just the
 * buyer, whose chat button passes the user id on.
 */
package com.brariro.hoo.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.chat.ui.ChatActivity
import com.brariro.hoo.model.mine.*
import com.brariro.hoo.ui.activity.mine.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** Share records: myShare's pages, the people lists (whole, no pages), the chats; failed pages. */
class ShareRecordTest : MineTest() {
    private fun people(a: RegisterAndOpenActivity) = a.findViewById<RecyclerView>(R.id.register_and_open_rv)

    @Test
    fun recordsPageAndOpenThePeopleWhoRegisteredOrBoughtAndTheirChats() {
        user("13910000031")
        val lnk = share()
        val buyer = seenBy("13910000032", lnk, buys = true)
        // Fifteen more viewers who do not buy. With the buyer, that makes 16 registered and 1
        // opened, the counts checked below.
        for (i in 33..47) seenBy("139100000$i", lnk)
        // The first link, fourteen video shares and one share with an empty argument give 16
        // records, more than one page.
        for (video in 1002..1015) share(video.toString())
        share("")

        val records = failThenReload { listOf(Robolectric.buildActivity(ShareRecordActivity::class.java).setup().get().findViewById(R.id.share_record_rv)) }[0]
        pages(records, 16)
        // Adapter positions count the header row, so the item index is shifted by one.
        val position = records.items.indexOfFirst { (it as ShareRecordBean).lnkId == lnk } + 1 // below the header
        val counts = listOf(R.id.item_share_record_register_num_tv, R.id.item_share_record_open_num_tv)
        assertEquals(listOf("16", "1"), counts.map { row(records, position).findViewById<TextView>(it).text.toString() })

        val registered = failThenReload {
            tap(row(records, position).findViewById(counts[0]))
            val a = open(RegisterAndOpenActivity::class.java)
            assertEquals(a.getString(R.string.register_people_num), text(a, R.id.title_bar_title_tv))
            listOf(people(a))
        }[0]
        // shareDetail has no pages: the whole list came at once, and its end asks for nothing more
        waitUntil("people") { registered.items.size == 16 }
        // A short idle lets any pending load settle before scrolling to the last row.
        idle(100)
        registered.scrollToPosition(registered.adapter!!.itemCount - 1)
        settle()
        // Still 16 after reaching the end shows that no further page was asked for or added.
        assertEquals(16, registered.items.size)

        tap(row(records, position).findViewById(counts[1]))
        val opened = people(open(RegisterAndOpenActivity::class.java))
        waitUntil("people") { opened.items.isNotEmpty() }
        settle()
        assertEquals("as many as the count", listOf(buyer), opened.items.map { (it as ShareRegDetailsBean).userId.toString() })
        val at = opened.items.indexOfFirst { (it as ShareRegDetailsBean).userId.toString() == buyer }
        tap(row(opened, at).findViewById(R.id.item_register_and_open_chat_tv))
        // The chat screen receives the buyer's user id as its userId extra.
        assertEquals(buyer, started(ChatActivity::class.java).getStringExtra("userId"))
    }
}
