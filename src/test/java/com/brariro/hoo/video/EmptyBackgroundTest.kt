/*
 * Opens the more-videos screen for the liked list with nobody logged in, so its load fails and the
 * adapter shows an EmptyView. Setting a colour resource as that view's empty background must give
 * the inner layout a ColorDrawable of the resolved colour.
 */
package com.brariro.hoo.video

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.home.HomeVideoMoreActivity
import com.brariro.hoo.weiget.empty.EmptyView
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.HomeVideoMoreAdapter

/** The empty view of a list screen given a background colour resource. */
class EmptyBackgroundTest : VideoTestBase() {

    @Test
    fun emptyBackgroundTakesTheColourOfTheResource() {
        // nobody logged in: the liked videos fail and the list shows its empty (error) view
        val more = open(HomeVideoMoreActivity::class.java, Intent(app, HomeVideoMoreActivity::class.java)
            .putExtra("video_type", "2").putExtra("title", "我喜欢的").putExtra("tagId", 0L))
        val adapter = more.findViewById<RecyclerView>(R.id.home_video_more_rv).adapter as HomeVideoMoreAdapter
        waitUntil("empty view") { adapter.hasEmptyView() }
        // The empty layout wraps the EmptyView as its first child; the cast fails if the adapter
        // holds anything else there.
        val empty = adapter.emptyLayout!!.getChildAt(0) as EmptyView
        empty.setEmptyBg(R.color.color_cd3301)
        val background = empty.findViewById<View>(R.id.view_empty_layout).background as ColorDrawable
        assertEquals(ContextCompat.getColor(more, R.color.color_cd3301), background.color)
    }
}
