/*
 * Exercises WatchActivity through a controller built with Robolectric's setup, so pausing,
 * resuming, recreation and configuration changes can be driven directly. Play time is simulated by
 * idling the main looper, which runs the player's timed work and moves its position forward; waits
 * then poll the views or the recorded requests. The tests cover the free-time paywall and its pay
 * intents, a free video's end overlay and replay, tickets stored by MainActivity and sent with
 * getPlayInfo, related-video paging and switching, likes, shares, swipes and refused ids.
 */
package com.brariro.hoo.video

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.ui.activity.CommonWebActivity
import com.brariro.hoo.ui.activity.WatchActivity
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.ui.activity.pay.PayActivity
import com.brariro.hoo.weiget.player.PlayerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.ApiConfig
import unnamed.MessageEvent
import unnamed.PopularAdapter
import java.time.Duration

class WatchTest : VideoTestBase() {
    private lateinit var screen: ActivityController<WatchActivity>
    private val watch get() = screen.get()

    private fun watch(videoId: String?, tagId: String? = "1") {
        val intent = Intent(app, WatchActivity::class.java).putExtra("videoId", videoId).putExtra("tagId", tagId)
        screen = Robolectric.buildActivity(WatchActivity::class.java, intent).setup()
    }

    private fun playing() = waitUntil("playing") { player().isPlaying }
    private fun player() = watch.findViewById<PlayerView>(R.id.watch_player_view)
    /**
     * Advances the main looper's clock by whole seconds, running everything posted within that
     * span.
     */
    private fun play(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun related() = watch.findViewById<RecyclerView>(R.id.watch_player_video_rv).adapter as PopularAdapter
    private fun overlay() = watch.findViewById<FrameLayout>(R.id.watch_container_layout)

    /**
     * Consumes the next started intent, so each call checks one more opening of the particulars
     * page for video 1002.
     */
    private fun assertParticulars() {
        val web = opened(CommonWebActivity::class.java)
        assertEquals(ApiConfig.getWebBaseUrl() + "particulars?videoId=1002", web.getStringExtra("web_load_url"))
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun watching() {
        loggedInUser("13980000011")
        watch("1002")
        playing()
        assertEquals("现金流的三条底线", watch.findViewById<TextView>(R.id.watch_video_title_tv).text.toString())
        assertEquals("小公司如何不断粮", watch.findViewById<TextView>(R.id.watch_video_description_tv).text.toString())
        assertEquals(480_000L, player().mDuration)
        // With no stored ticket, the request still carries the ticket field, empty.
        assertEquals("", sentTo("video/getPlayInfo")[0]["ticket"])

        // related videos under the column header; a short page 2 ends the list
        assertTrue(texts(related().headerLayout!!).contains("创业课"))
        assertEquals(6, related().data.size)
        related().loadMoreModule.loadMoreToLoading()
        waitUntil("related page 2") { related().loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        // Related pages come from getPlayInfo as well, so its first call already counts as page 1.
        assertEquals(listOf("1", "2"), sentTo("video/getPlayInfo").map { it["pages"] })

        watch.tap(R.id.header_home_list_like_tv)
        waitUntil("liked") { watch.findViewById<View>(R.id.header_home_list_like_tv).isSelected }

        watch.tap(R.id.header_home_list_share_tv)
        waitUntil("share sheet") { popup()?.isShowing == true }
        popup()!!.contentView.tap(R.id.watch_bottom_share_pop_cancel)
        waitUntil("cancel reported") { sentTo("appShareCallback").isNotEmpty() }

        watch.tap(R.id.header_home_list_avatar_iv)
        assertParticulars()

        // a left swipe over the video opens the same page; a right one does not
        val surface = player().findViewById<View>(R.id.player_view_sv)
        // Each pair gives the start and end fractions of the width at a third of the height: 0.2
        // to 0.9 runs rightward and 0.9 to 0.2 leftward. Only the down and up events are sent,
        // with no moves between them.
        for ((from, to) in listOf(0.2f to 0.9f, 0.9f to 0.2f)) {
            touch(surface, MotionEvent.ACTION_DOWN, surface.width * from, surface.height / 3f)
            touch(surface, MotionEvent.ACTION_UP, surface.width * to, surface.height / 3f)
        }
        assertParticulars()
        // Exactly one of the two swipes opened the page: the check above consumed its intent, and
        // nothing else was started.
        assertNull(started())

        // play time is reported when the screen pauses
        play(10)
        screen.pause()
        waitUntil("play time") { sentTo("video/recordPlayTime").isNotEmpty() }
        // Ten idled seconds must be reported in milliseconds, with up to half a second of slack.
        assertTrue(sentTo("video/recordPlayTime")[0]["playTime"]!!.toLong() in 10_000L..10_500L)

        // a tapped related video becomes the screen's: its next page and a watch_ticket reload fetch it
        screen.resume()
        // The id of data entry 0 is taken before clicking adapter position 1, which is that same
        // entry because the header holds position 0.
        val next = related().data[0].videoId
        row(watch.findViewById(R.id.watch_player_video_rv), 1).performClick()
        waitUntil("related video shown") { related().data.isNotEmpty() && related().data.none { it.videoId == next } }
        related().loadMoreModule.loadMoreToLoading()
        waitUntil("its page 2") { related().loadMoreModule.loadMoreStatus != LoadMoreStatus.Loading }
        post(MessageEvent("watch_ticket", "paid-ticket"))
        // Five calls in all: the first video's two pages, then the new video's page 1, its page 2
        // and the reload's page 1.
        waitUntil("reloaded") { sentTo("video/getPlayInfo").size == 5 }
        assertEquals(listOf(next to "1", next to "2", next to "1"), sentTo("video/getPlayInfo").drop(2).map { it["videoId"] to it["pages"] })
        assertEquals("paid-ticket", sentTo("video/getPlayInfo")[4]["ticket"])

        // the like bar inflated for that video shows its own like
        watch.tap(R.id.header_home_list_like_tv)
        waitUntil("liked there") { watch.findViewById<View>(R.id.header_home_list_like_tv).isSelected }

        // turned to landscape, the back icon brings portrait back instead of closing the screen
        RuntimeEnvironment.setQualifiers("+land")
        // configurationChange hands the new landscape configuration to the running screen.
        screen.configurationChange()
        watch.tap(R.id.watch_player_header_title_back_iv)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, watch.requestedOrientation)
        assertFalse(watch.isFinishing)
    }

    @Test
    fun paywallAtFreeTime() {
        loggedInUser("13980000012")
        watch("1002") // 45 free seconds of a 6.9 video
        playing()
        play(44)
        // At 44 seconds there is no wall yet; two more seconds pass the free time.
        assertNull(popup())
        play(2)
        assertTrue(popup()!!.isShowing)
        // a screen rebuilt for a new configuration takes its wall down and shows its own at the free time
        val wall = popup()!!
        screen.recreate()
        // recreate builds a new activity, and the old one's wall must be dismissed with it.
        assertFalse(wall.isShowing)
        playing()
        play(46)
        assertTrue(popup()!!.isShowing && popup() != wall)
        val stoppedAt = player().currentPosition
        play(10)
        // Ten more seconds leave the position unchanged, because playback stays stopped behind the
        // wall.
        assertEquals(stoppedAt, player().currentPosition)

        val pay = popup()!!.contentView
        pay.tap(R.id.pop_limited_buy_tv)
        val buy = opened(PayActivity::class.java)
        // The single-video purchase carries the video id as a long record id and its price. The
        // member button uses another assets type and the member price shown on its label.
        assertEquals(1016, buy.getIntExtra("assetsType", 0))
        assertEquals(1002L, buy.getLongExtra("recordId", 0))
        assertEquals(6.9, buy.getDoubleExtra("pay_amount", 0.0), 0.001)
        assertEquals("¥198.0 开通会员", pay.findViewById<TextView>(R.id.pop_limited_buy_member_tv).text.toString())
        pay.tap(R.id.pop_limited_buy_member_tv)
        val vip = started()!!
        assertEquals(1014, vip.getIntExtra("assetsType", 0))
        assertEquals(198.0, vip.getDoubleExtra("pay_amount", 0.0), 0.001)
        pay.tap(R.id.pop_limited_close_iv)
        assertTrue(watch.isFinishing)
    }

    @Test
    fun freeVideoPlaysToItsEndAndOffersShareAndReplay() {
        loggedInUser("13980000013")
        watch("1005") // free: freeTime -1
        playing()
        // 301 seconds of play must bring up the end overlay without any paywall.
        play(301)
        assertNull(popup())
        waitUntil("end share overlay") { overlay().findViewById<View>(R.id.watch_end_share_pop_root) != null }
        watch.tap(R.id.watch_end_share_friend_tv)
        waitUntil("no-WeChat toast") { toast() == "请先安装微信" }
        watch.tap(R.id.watch_end_share_pop_rebroadcast)
        // Replay removes the overlay and starts from zero, so five seconds later the position is
        // exactly 5000 ms.
        assertEquals(0, overlay().childCount)
        play(5)
        assertEquals(5_000L, player().currentPosition)
    }

    @Test
    fun storedTicketOpensThePaidVideo() {
        val user = loggedInUser("13980000014")
        fun buy(videoId: Long, price: Double) = runBlocking {
            // Creates an order for the video and marks it paid through backend, so the server then
            // holds a ticket for it.
            backend.markPaid(api.createOrder(1016, videoId, 2, "127.0.0.1", price, "").data.orderNum!!)
        }
        val tickets = { AppDatabase.getInstance().videoAuthDao().findByUid(user.userId) }
        // MainActivity stores the tickets the server holds, once each
        buy(1002, 6.9)
        open(MainActivity::class.java)
        waitUntil("ticket stored") { tickets().size == 1 }
        buy(1003, 12.0)
        // A second open of MainActivity must add only the new ticket; the count of two shows that
        // 1002's ticket was not stored again.
        open(MainActivity::class.java)
        waitUntil("second ticket stored") { tickets().any { it.recordId == 1003L } }
        assertEquals(2, tickets().size)

        watch("1002")
        playing()
        // The stored ticket goes out with the first getPlayInfo call, and two minutes of play then
        // raise no paywall.
        assertEquals(tickets().first { it.recordId == 1002L }.ticket, sentTo("video/getPlayInfo")[0]["ticket"])
        play(120)
        assertNull(popup())
    }

    @Test
    fun badVideoIdsAreRefused() {
        loggedInUser("13980000015")
        watch(null)
        waitUntil("the screen") { true }
        // A null videoId must send no getPlayInfo request at all.
        assertTrue(sentTo("video/getPlayInfo").isEmpty())
        watch("99999")
        // An unknown id is refused with a toast, and nothing plays.
        waitUntil("refused") { toast() == "视频不存在" }
        assertFalse(player().isPlaying)
    }
}
