/*
 * Gives the chat tests a common base on top of AppTest, and each test starts with the IM client
 * logged out. Activities are driven through Robolectric controllers. startedBy wraps an action so
 * that the intent it launched can be handed to assertOpensChat. The RecyclerView extensions lay a
 * list out at a fixed 1080 by 4000 pixel size before reading rows, so every helper that reads rows
 * goes through laidOut. Database reads run on a worker thread that is joined before the result is
 * returned.
 */
package com.brariro.hoo.chat

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.AppTest
import com.brariro.hoo.R
import com.brariro.hoo.chat.ui.ChatActivity
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.chat.ChatUserBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import kotlin.concurrent.thread

/** Shared setup and view helpers of the chat area's tests. */
abstract class ChatJobsBase : AppTest() {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val im: EMClient get() = EMClient.getInstance()

    /** The IM stand-in lives as long as the JVM: no conversations or groups of earlier tests. */
    @Before
    fun imLoggedOut() {
        // The callback ignores every outcome, so a logout error never fails the setup, and the
        // test runs whatever the result.
        im.logout(true, object : EMCallBack {
            override fun onSuccess() {}
            override fun onProgress(progress: Int, status: String) {}
            override fun onError(code: Int, error: String) {}
        })
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so callers get a
     * screen that is already shown and laid out.
     */
    protected fun <A : Activity> start(cls: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(cls, intent).setup()

    /** The chat screen as the app's starters open it. */
    protected fun chatIntent(userId: String, chatType: Int, nickName: String? = null): Intent =
        Intent(app, ChatActivity::class.java).putExtra("userId", userId).putExtra("chatType", chatType)
            .apply { if (nickName != null) putExtra("nickName", nickName) }

    /** The first screen [action] starts, or null. */
    protected fun startedBy(action: () -> Unit): Intent? {
        // Clearing first makes sure the returned intent comes from this action and not from one an
        // earlier step left queued.
        shadowOf(app).clearNextStartedActivities()
        action()
        // Idling the main looper lets starts that were posted rather than made directly run before
        // the queue is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    protected fun assertOpensChat(intent: Intent?, userId: String, chatType: Int, nickName: String?) {
        // Checking the class name first gives a readable failure when nothing started; once it
        // passes, intent is known to be non-null, so the !! below cannot throw.
        assertEquals(ChatActivity::class.java.name, intent?.component?.className)
        assertEquals(userId, intent!!.getStringExtra("userId"))
        // getIntExtra falls back to 0, so a screen started without chatType fails against the 1, 2
        // or 3 that the tests pass.
        assertEquals(chatType, intent.getIntExtra("chatType", 0))
        assertEquals(nickName, intent.getStringExtra("nickName"))
    }

    /**
     * The cast fixes the item type to Any, so data, header and empty views can be read from any
     * list built on BaseQuickAdapter, whatever its row type.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun RecyclerView.quick() = adapter as BaseQuickAdapter<Any, *>

    /** Lays the list out tall enough for every row to be bound. */
    protected fun RecyclerView.laidOut(): RecyclerView {
        // Exact specs give the list a fixed 1080 by 4000 size whatever the window is, so rows are
        // bound down to 4000 pixels; rows below that stay unbound.
        val spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), spec)
        layout(0, 0, 1080, 4000)
        return this
    }

    /** Texts of the shown rows (headers included), top to bottom. */
    protected fun RecyclerView.rowTexts(): List<String> = laidOut().let { rv ->
        (0 until rv.childCount).map { i ->
            val v = rv.getChildAt(i)
            (v.findViewById<TextView>(R.id.item_contacts_name_tv) ?: v.findViewById(R.id.header_contacts_team_section_tv)).text.toString()
        }
    }

    /**
     * Lays out first so that the holder exists; the !! throws when the position has no bound
     * holder, for example a row below the 4000 pixel height.
     */
    protected fun RecyclerView.row(position: Int): View =
        laidOut().findViewHolderForAdapterPosition(position)!!.itemView

    /** The text of the list's empty or error view, null when none shows. */
    protected fun RecyclerView.emptyText(): String? =
        if (quick().hasEmptyView()) quick().emptyLayout!!.findViewById<TextView>(R.id.view_empty_tv).text.toString() else null

    /**
     * The tests use this to retry a failed load from the error view; emptyLayout must be set, or
     * the !! throws.
     */
    protected fun RecyclerView.reload() {
        quick().emptyLayout!!.findViewById<View>(R.id.view_empty_tv).performClick()
    }

    protected fun title(activity: Activity): String =
        activity.findViewById<TextView>(R.id.title_bar_title_tv).text.toString()

    /** The chat_user row stored for an IM user name (Room refuses the main thread). */
    protected fun storedChatUser(easemobUserName: String): ChatUserBean? {
        var user: ChatUserBean? = null
        // thread { }.join() runs the query off the main thread and blocks until it ends; the join
        // also makes the write to user visible on this thread.
        thread { user = AppDatabase.getInstance().chatUserDao().findByUsername(easemobUserName) }.join()
        return user
    }

    /**
     * Searches depth-first, checking the view itself before its children, which are taken in index
     * order; returns the first match, or null when the tree holds none.
     */
    protected fun <T : View> View.first(cls: Class<T>): T? {
        if (cls.isInstance(this)) return cls.cast(this)
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).first(cls)?.let { return it }
        return null
    }
}
