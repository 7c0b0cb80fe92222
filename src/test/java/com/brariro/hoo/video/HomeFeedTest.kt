/*
 * Drives the home screen end to end. MainActivity's pager holds one HomeRecommendFragment per tag,
 * and the helpers look up the current page, its RecyclerView and its adapter afresh on every call,
 * because pages and rows can be rebuilt. Each test waits for the first page of four entries. It
 * then checks both the views and the requests recorded by VideoTestBase, with paging read from the
 * load-more status and from the pages field of findAllContent calls.
 */
package com.brariro.hoo.video

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brariro.hoo.R
import com.brariro.hoo.model.home.Topvideo
import com.brariro.hoo.ui.activity.CommonWebActivity
import com.brariro.hoo.ui.activity.SearchHomeActivity
import com.brariro.hoo.ui.activity.WatchActivity
import com.brariro.hoo.ui.activity.home.HomeVideoMoreActivity
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import okhttp3.OkHttpClient
import org.junit.Assert.*
import org.junit.Test
import unnamed.ApiConfig
import unnamed.BoutiqueBinder
import unnamed.FragmentListPagerAdapter
import unnamed.HomeRecommendAdapter
import unnamed.HomeRecommendFragment
import unnamed.MessageEvent
import unnamed.NewestBinder
import unnamed.RetrofitClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class HomeFeedTest : VideoTestBase() {
    private lateinit var main: MainActivity

    /**
     * Null until the pager has an adapter whose current fragment is a HomeRecommendFragment, so
     * waits can poll it before the screen is built.
     */
    private fun page() = (main.findViewById<ViewPager>(R.id.home_vp)?.adapter as? FragmentListPagerAdapter)
        ?.getCurrentFragment() as? HomeRecommendFragment

    private fun list() = page()!!.requireView().findViewById<RecyclerView>(R.id.home_recommend_rv)
    private fun adapter() = list().adapter as HomeRecommendAdapter
    /**
     * Row of the first entry of the given binder type; indexOfFirst gives -1 when there is none,
     * and row then fails on the missing view holder.
     */
    private fun rowOf(cls: Class<*>) = row(list(), adapter().data.indexOfFirst { cls.isInstance(it) })
    private fun top() = row(list(), 0)
    private fun liked() = top().findViewById<View>(R.id.home_like_img).isSelected

    private fun openHome() {
        main = open(MainActivity::class.java)
        // Checking the page's view first keeps adapter() from failing before the fragment is
        // inflated; four entries show the first page has been applied.
        waitUntil("first page of the first tab") { page()?.view != null && adapter().data.size == 4 }
    }

    /**
     * Pages requested for tag 1 only, in sending order, so loads of other tags cannot disturb the
     * comparisons.
     */
    private fun pagesOfTag1() = sentTo("video/findAllContent").filter { it["tagId"] == "1" }.map { it["pages"] }

    @Test
    fun homeFeed() {
        loggedInUser("13980000001")
        openHome()
        assertEquals(listOf("创业", "管理", "营销"), texts(main.findViewById(R.id.home_tab)).filter { it.isNotEmpty() })
        assertEquals("1001", (adapter().data[0] as Topvideo).videoId)

        // like, then unlike: the view follows the answer, also when the rows are drawn again
        top().tap(R.id.home_like_img)
        waitUntil("liked") { liked() }
        // Redrawing every row checks that the like state comes from the row's data, not only from
        // the icon that was tapped.
        adapter().notifyDataSetChanged()
        assertTrue(liked())
        val boutique = rowOf(BoutiqueBinder::class.java).findViewById<RecyclerView>(R.id.item_home_boutique_binder_rv)
        assertTrue(texts(row(boutique, 0)).contains("创业视频"))
        top().tap(R.id.home_like_img)
        waitUntil("unliked") { !liked() }
        // The flag goes out as text: true for the like, then false for the unlike.
        assertEquals(listOf("true", "false"), sentTo("video/countLike").map { it["flag"] })

        // share to friends without WeChat installed, then a cancelled share is reported
        top().tap(R.id.home_share_img)
        waitUntil("share sheet") { popup()?.isShowing == true }
        popup()!!.contentView.tap(R.id.watch_bottom_share_friend_tv)
        waitUntil("no-WeChat toast") { toast() == "请先安装微信" }
        top().tap(R.id.home_share_img)
        waitUntil("second share sheet") { popup()!!.isShowing }
        popup()!!.contentView.tap(R.id.watch_bottom_share_pop_cancel)
        waitUntil("cancel reported") { sentTo("appShareCallback").isNotEmpty() }
        assertEquals("0", sentTo("appShareCallback")[0]["isFirst"])

        top().tap(R.id.home_red_packets)
        val web = opened(CommonWebActivity::class.java)
        assertEquals(ApiConfig.getWebBaseUrl() + "particulars?videoId=1001", web.getStringExtra("web_load_url"))

        // boutique and newest videos open the watch screen, the newest title the more list
        row(boutique, 1).performClick()
        opened(WatchActivity::class.java)
        val newest = rowOf(NewestBinder::class.java)
        row(newest.findViewById(R.id.item_home_latest_binder_rv), 0).performClick()
        // started() consumes the intent, so the watch screen opened from the newest row is read
        // here directly; its tagId extra is a string, while the more screen's is a long.
        assertEquals("1", started()!!.getStringExtra("tagId"))
        newest.tap(R.id.header_home_hot_latest_tv)
        val more = opened(HomeVideoMoreActivity::class.java)
        assertEquals("1", more.getStringExtra("video_type"))
        assertEquals(1L, more.getLongExtra("tagId", 0))
        main.tap(R.id.home_search_layout)
        opened(SearchHomeActivity::class.java)
    }

    @Test
    fun pagesRefreshAndEvents() {
        loggedInUser("13980000002")
        openHome()
        // 7 boutique videos in tag 1: page 1 never ends, the empty page 2 does
        val more = adapter().loadMoreModule
        assertEquals(LoadMoreStatus.Complete, more.loadMoreStatus)
        more.loadMoreToLoading()
        waitUntil("page 2") { more.loadMoreStatus == LoadMoreStatus.End }
        assertEquals(listOf("1", "2"), pagesOfTag1())

        // MainActivity's events: a refresh from page 1; a like from the watch screen
        post(MessageEvent("refresh_home", ""))
        // A refresh requests page 1 again and turns the load-more status from End back to
        // Complete, so both must hold before going on.
        waitUntil("refreshed") { pagesOfTag1() == listOf("1", "2", "1") && more.loadMoreStatus == LoadMoreStatus.Complete }
        post(MessageEvent("refresh_count_like", true))
        waitUntil("like shown") { liked() }
    }

    @Test
    fun thresholdCheckBeforeTheFirstPage() {
        // the first page is held back, so the tag page has no rows yet
        val gate = CountDownLatch(1)
        // The app's Retrofit is swapped for one whose client blocks findAllContent calls on the
        // latch for up to ten seconds, so the tag page exists before its first rows arrive.
        val held = RetrofitClient.retrofit
        RetrofitClient.retrofit = held.newBuilder().client((held.callFactory() as OkHttpClient).newBuilder().addInterceptor { chain ->
            if (chain.request().url().encodedPath().endsWith("findAllContent")) gate.await(10, TimeUnit.SECONDS)
            chain.proceed(chain.request())
        }.build()).build()
        main = open(MainActivity::class.java)
        waitUntil("a tag page") { page()?.view != null }
        // Checked with no rows and again after four rows; both times the list must not count as
        // scrolled past the threshold.
        assertFalse(page()!!.isScrolledPastThreshold())
        gate.countDown()
        waitUntil("first page") { adapter().data.size == 4 }
        assertFalse(page()!!.isScrolledPastThreshold())
    }

    @Test
    fun loggedOutErrorViewReloadsAndTapsAskForLogin() {
        offline("video/findAllContent")
        main = open(MainActivity::class.java)
        waitUntil("error view") { page()?.view != null && adapter().hasEmptyView() }
        val error = adapter().emptyLayout!!
        assertTrue(texts(error).contains(main.getString(R.string.loading_error)))
        online()
        // Clicks the retry text of the error view, which must load the page again now that the
        // network is back.
        reload(error)
        waitUntil("reloaded") { adapter().data.size == 4 }
        top().tap(R.id.home_like_img)
        opened(LoginActivity::class.java)
        top().performClick()
        opened(LoginActivity::class.java)
        // Logged out, neither tap may send a like request.
        assertTrue(sentTo("video/countLike").isEmpty())
    }
}
