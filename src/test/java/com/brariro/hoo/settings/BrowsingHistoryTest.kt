/*
 * Checks the browsing history screen against plays recorded through the API. Seventeen plays, with
 * two of them moved back eight days, give a first page of the week header plus fifteen plays, and
 * a second page of the earlier divider plus the two older plays. Which plays count as recent
 * depends on the first element of each history entry in the backend, which the helper changes by
 * reflection. The test then checks that resuming reloads the list, that a row opens its video, and
 * that the confirm dialog clears the history.
 */
package com.brariro.hoo.settings

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.WatchActivity
import com.brariro.hoo.ui.activity.settings.BrowsingHistoryActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.BrowsingHistoryAdapter
import java.time.Duration

class BrowsingHistoryTest : SettingsAreaTest() {

    /** Watches videos 1001..1017 in turn, the way WatchActivity reports plays, and ages the first two. */
    private fun watchSeventeen(phone: String) {
        // Play info is fetched before each 30-second play is recorded, so every video gets one
        // play, and 1017 is the latest.
        runBlocking {
            for (id in 1001..1017) {
                api.getPlayInfo(id.toString(), "", "", 1)
                api.recordPlayTime(id.toString(), 30)
            }
        }
        // no route ages a play: move the first two plays back eight days in the backend's record
        val users = backend.javaClass.getDeclaredField("users").apply { isAccessible = true }.get(backend) as Map<*, *>
        // The backend keeps users in a private map keyed by user id; the lookup fails at once if
        // the phone has no user.
        val user = users[backend.userIdOf(phone)]!!
        @Suppress("UNCHECKED_CAST")
        val history = user.javaClass.getDeclaredField("history").apply { isAccessible = true }.get(user) as Map<Long, LongArray>
        // Element 0 of each history array holds the play time in ms, and subtracting eight days
        // moves 1001 and 1002 out of the last seven days.
        for (id in 1001L..1002L) history.getValue(id)[0] -= Duration.ofDays(8).toMillis()
    }

    /**
     * Titles of every adapter row, with header and divider rows included, in display order.
     */
    private fun BrowsingHistoryActivity.titles(): List<String> =
        (findViewById<RecyclerView>(R.id.browsing_history_rv).adapter as BrowsingHistoryAdapter).data.map { it.titleName }

    @Test
    fun historyPagesWithTheWeekHeaderAndTheEarlierDividerAndClears() {
        loggedInUser("13911000030", "secret1")
        watchSeventeen("13911000030")
        val screen = Robolectric.buildActivity(BrowsingHistoryActivity::class.java).setup()
        val history = screen.get()
        val rv = history.findViewById<RecyclerView>(R.id.browsing_history_rv)
        // Sixteen rows are the week header plus the fifteen recent plays.
        waitUntil("first page") { history.titles().size == 16 }
        assertEquals("近七天", history.titles()[0])

        // a moment later, scrolling to the end loads the second page: the two aged plays, under the divider
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Scrolling to the last row is what triggers the load of the next page.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        waitUntil("second page") {
            // Each check advances the looper 20 ms so the scroll callbacks and the page response
            // are both processed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            history.titles().size == 19
        }
        assertEquals(listOf("更早"), history.titles().filter { it == "更早" })
        // The divider comes right after the sixteen first-page rows, at index 16, followed by the
        // two older plays.
        assertEquals("更早", history.titles()[16])

        // coming back to the screen shows the list once, not with another page appended
        rv.scrollToPosition(0)
        screen.pause().resume()
        waitUntil("reloaded") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Position 1 must also be laid out, so the click below reaches a real view holder.
            history.titles().size == 16 && rv.findViewHolderForAdapterPosition(1) != null
        }

        // Row 0 is the week header, so row 1 is the newest play, video 1017.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val watch = shadowOf(history).nextStartedActivity
        assertEquals(WatchActivity::class.java.name, watch.component!!.className)
        assertEquals("1017", watch.getStringExtra("videoId"))

        // The title bar's right button asks before clearing; confirming closes the dialog and
        // empties the list, header rows included.
        history.titleConfirm()
        val ask = commonDialog()
        ask.click(R.id.common_dialog_confirm_tv)
        assertFalse(ask.isShowing)
        waitUntil("cleared") { history.titles().isEmpty() }
    }
}
