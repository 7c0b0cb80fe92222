/*
 * Drives SearchHomeActivity, whose nav host switches between the search home fragment and a
 * results fragment; the home fragment holds the history list with the hot tags in its header. The
 * helpers always look up the current primary navigation fragment, so they return null during a
 * switch, and the waits poll them. type() is the one way a search is made. A non-empty text is
 * submitted with the keyboard's search action, and the wait ends once that text is stored first in
 * the history table and its results or empty view show. An empty text waits for the home fragment
 * instead.
 */
package com.brariro.hoo.video

import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.home.SearchHistoryBean
import com.brariro.hoo.ui.activity.SearchHomeActivity
import com.brariro.hoo.ui.activity.WatchActivity
import com.brariro.hoo.ui.fragment.search.SearchHomeFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class SearchTest : VideoTestBase() {
    private lateinit var screen: ActivityController<SearchHomeActivity>
    private val search get() = screen.get()

    private fun open() {
        screen = Robolectric.buildActivity(SearchHomeActivity::class.java).setup()
    }

    private fun box() = search.findViewById<EditText>(R.id.search_home_et)
    private fun shown() = (search.supportFragmentManager.findFragmentById(R.id.search_home_nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment
    private fun list(id: Int) = shown()?.view?.findViewById<RecyclerView>(id)
    private fun results() = list(R.id.search_result_rv)?.adapter as? BaseQuickAdapter<*, *>
    private fun history() = list(R.id.search_home_history_rv)?.adapter as? BaseQuickAdapter<*, *>
    /**
     * The hot tags sit in the history adapter's header, so they exist only once that adapter does.
     */
    private fun hotTags() = history()!!.headerLayout!!.findViewById<ViewGroup>(R.id.header_search_home_flow)
    private fun stored() = AppDatabase.getInstance().searchHistoryDao().getAll().map { it.searchName }
    private fun searches() = sentTo("video/getTopSearchList")

    private fun type(text: String) {
        box().setText(text)
        if (text.isNotEmpty()) box().onEditorAction(EditorInfo.IME_ACTION_SEARCH) // the keyboard's search key
        if (text.isEmpty()) waitUntil("search home") { shown() is SearchHomeFragment && history() != null }
        else waitUntil("results for $text") { stored().firstOrNull() == text && results()?.let { it.data.isNotEmpty() || it.hasEmptyView() } == true }
    }

    @Test
    fun searching() {
        loggedInUser("13980000021")
        open()
        waitUntil("hot tags") { history() != null && hotTags().childCount == 3 }

        // 20 videos in "课" columns: a full first page, then a short one that ends the list
        type("课")
        // Twenty matches give a first page of 15, and the keyword is sent unchanged.
        assertEquals(15, results()!!.data.size)
        assertEquals("课", searches()[0]["keyWord"])
        // The results and their load-more state must survive a pause and resume, because the
        // paging steps below still use them.
        screen.pause().resume()
        // page 2 fails first: the footer offers it again
        offline("video/getTopSearchList")
        results()!!.loadMoreModule.loadMoreToLoading()
        waitUntil("page 2 failed") { results()!!.loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail }
        online()
        results()!!.loadMoreModule.loadMoreToLoading()
        waitUntil("page 2") { results()!!.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        // Page 2 is sent twice, once failing and once answered.
        assertEquals(listOf("1", "2", "2"), searches().map { it["pages"] })
        assertEquals(20, results()!!.data.size)
        row(list(R.id.search_result_rv)!!, 0).performClick()
        opened(WatchActivity::class.java)

        type("没有这种课程")
        assertTrue(texts(results()!!.emptyLayout!!).contains("没有搜到内容"))

        // search home: history newest first; a row or a hot tag fills the box
        type("")
        waitUntil("history") { history()!!.data.size == 2 }
        assertEquals(listOf("没有这种课程", "课"), history()!!.data.map { (it as SearchHistoryBean).searchName })
        // Position 2 is the second history entry, because the header with the hot tags takes
        // position 0.
        row(list(R.id.search_home_history_rv)!!, 2).performClick()
        assertEquals("课", box().text.toString())
        type("")
        waitUntil("hot tags again") { hotTags().childCount == 3 }
        // The tag's label is read before the click, since the click changes the fragment shown.
        val tag = texts(hotTags().getChildAt(0))[0]
        hotTags().getChildAt(0).performClick()
        assertEquals(tag, box().text.toString())
        waitUntil("tag results") { results()?.data?.isNotEmpty() == true }

        type("")
        // Clearing must empty both the stored table and the list on screen.
        search.tap(R.id.search_home_empty_tv)
        waitUntil("history cleared") { stored().isEmpty() && history()!!.data.isEmpty() }

        search.tap(R.id.search_home_cancel_tv)
        assertTrue(search.isFinishing)
    }

    @Test
    fun historyKeepsTheTenNewest() {
        // Twelve entries are seeded with ascending numbers; the thirteenth search must push out
        // the three oldest so that ten remain, 13 down to 4.
        for (i in 1..12) AppDatabase.getInstance().searchHistoryDao().insert(SearchHistoryBean("", "第${i}课", i.toLong()))
        open()
        type("第13课")
        assertEquals((13 downTo 4).map { "第${it}课" }, stored())
        // what is typed on the way to a search is no history of its own
        box().setText("第1")
        box().setText("第14")
        type("第14课")
        // Only the submitted text is stored, so this one more entry pushes out the oldest, 第4课.
        assertEquals((14 downTo 5).map { "第${it}课" }, stored())
    }

    @Test
    fun failedSearchOffersReload() {
        offline("video/getTopSearchList")
        open()
        type("课")
        val error = results()!!.emptyLayout!!
        assertTrue(texts(error).contains(search.getString(R.string.loading_error)))
        online()
        reload(error)
        // Fifteen rows are the full first page after the retry.
        waitUntil("reloaded") { results()!!.data.size == 15 }
    }
}
