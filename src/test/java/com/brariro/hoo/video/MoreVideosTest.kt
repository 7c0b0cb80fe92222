/*
 * Runs HomeVideoMoreActivity for the latest list (video_type 1) and the liked list (video_type 2).
 * Each screen is built through Robolectric's setup, so its first page starts loading at once.
 * loaded() ends once no page is in flight and the adapter shows either rows or its empty view,
 * which covers full, short, empty and failed first pages alike. Paging is read from the load-more
 * status and from the pages field of each recorded request.
 */
package com.brariro.hoo.video

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.WatchActivity
import com.brariro.hoo.ui.activity.home.HomeVideoMoreActivity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import unnamed.HomeVideoMoreAdapter

class MoreVideosTest : VideoTestBase() {
    /**
     * Kept as a controller so tests can pause and resume the screen.
     */
    private lateinit var screen: ActivityController<HomeVideoMoreActivity>

    private fun more(type: String, tagId: Long) {
        val intent = Intent(app, HomeVideoMoreActivity::class.java)
            .putExtra("video_type", type).putExtra("title", "最新视频").putExtra("tagId", tagId)
        screen = Robolectric.buildActivity(HomeVideoMoreActivity::class.java, intent).setup()
    }

    private fun list() = screen.get().findViewById<RecyclerView>(R.id.home_video_more_rv)
    private fun adapter() = list().adapter as HomeVideoMoreAdapter
    private fun loaded() = waitUntil("a page") { adapter().loadMoreModule.loadMoreStatus != LoadMoreStatus.Loading && (adapter().data.isNotEmpty() || adapter().hasEmptyView()) }

    @Test
    fun latestVideosPageBy15() {
        loggedInUser("13980000031")
        // Twenty videos split into a full page of 15 and a second page of five, and the short page
        // ends the list.
        more("1", 0) // all 20
        loaded()
        assertTrue(texts(screen.get().mTitleBar).contains("最新视频"))
        assertEquals(15, adapter().data.size)
        assertEquals(LoadMoreStatus.Complete, adapter().loadMoreModule.loadMoreStatus)
        // page 2 fails first (no network): the footer offers the same page again
        offline("video/getLatestVideoList")
        adapter().loadMoreModule.loadMoreToLoading()
        waitUntil("page 2 failed") { adapter().loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail }
        online()
        adapter().loadMoreModule.loadMoreToLoading()
        waitUntil("page 2") { adapter().data.size == 20 }
        assertEquals(LoadMoreStatus.End, adapter().loadMoreModule.loadMoreStatus)
        // The failed page 2 was still sent, so it appears twice after page 1.
        assertEquals(listOf("1", "2", "2"), sentTo("video/getLatestVideoList").map { it["pages"] })

        row(list(), 19).performClick()
        val watch = opened(WatchActivity::class.java)
        // Row 19 is the last row of the second page, so clicking it checks that appended rows also
        // open the watch screen.
        assertEquals(adapter().data[19].videoId, watch.getStringExtra("videoId"))

        // a tag of 7 videos ends with its first page
        more("1", 2)
        loaded()
        assertEquals(7, adapter().data.size)
        assertEquals(LoadMoreStatus.End, adapter().loadMoreModule.loadMoreStatus)
    }

    @Test
    fun likedVideos() {
        loggedInUser("13980000032")
        more("2", 0)
        loaded()
        assertTrue(texts(adapter().emptyLayout!!).contains("暂无喜欢的视频"))
        runBlocking { api.countLike("1009", true) }
        // Pausing and resuming must reload the liked list, which should now hold the video liked
        // through the api.
        screen.pause().resume()
        waitUntil("liked video") { adapter().data.map { it.videoId } == listOf("1009") }
    }

    @Test
    fun failedLoadOffersReload() {
        more("2", 0) // nobody logged in: the server refuses
        loaded()
        val error = adapter().emptyLayout!!
        assertTrue(texts(error).contains(screen.get().getString(R.string.loading_error)))
        loggedInUser("13980000033")
        reload(error)
        waitUntil("empty list") { texts(adapter().emptyLayout!!).contains("暂无喜欢的视频") }
    }
}
