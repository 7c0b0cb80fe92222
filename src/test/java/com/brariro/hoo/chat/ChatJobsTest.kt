/*
 * Drives the chat tab of MainActivity and ChatActivity end to end. Each test logs a user in and
 * seeds the IM client with groups, chat rooms and messages. It then taps rows or title-bar buttons
 * and checks the started intents, toasts, popups and stored state. Conversation rows are always
 * found by conversation id, not by position, because arriving messages reorder the list.
 * Asynchronous results are awaited with waitUntil, and each ChatActivity that is opened is finally
 * taken through pause, stop and destroy.
 */
package com.brariro.hoo.chat

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.brariro.hoo.R
import com.brariro.hoo.chat.ui.ChatActivity
import com.brariro.hoo.chat.ui.ContactsActivity
import com.brariro.hoo.ui.activity.CommonWebActivity
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.ui.activity.mine.ShareRecordActivity
import com.brariro.hoo.ui.fragment.home.ChatConversationListFragment
import com.hyphenate.chat.EMChatRoom
import com.hyphenate.chat.EMGroup
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.widget.EaseConversationList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The chat tab's conversation list and the chat screen. */
class ChatJobsTest : ChatJobsBase() {
    /**
     * Serves both as the EMGroup id and as the conversation id that the group's messages are
     * addressed to.
     */
    private val group = "180000000000001"

    /** MainActivity as the app starts it, on its second tab. */
    private fun chatTab(): ChatConversationListFragment {
        val main = start(MainActivity::class.java).get()
        // The pager adds its fragments after setup, so the tab switch below has to wait until the
        // chat fragment exists.
        waitUntil("the tabs") { main.supportFragmentManager.fragments.any { it is ChatConversationListFragment } }
        main.findViewById<ViewPager>(R.id.main_vp).currentItem = 1
        // The tab switch needs an idle looper before the fragment's views are ready to be read.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the chat tab fragment was added more than once.
        return main.supportFragmentManager.fragments.filterIsInstance<ChatConversationListFragment>().single()
    }

    /**
     * Finds the list by type in the fragment's view tree; the !! fails the test when no
     * EaseConversationList is shown.
     */
    private val ChatConversationListFragment.list get() = requireView().first(EaseConversationList::class.java)!!
    private fun EaseConversationList.ids() = (0 until adapter.count).map { getItem(it).conversationId() }
    /**
     * Taps by conversation id so that the right row is hit even after the list reorders; an id
     * that is not listed gives position -1.
     */
    private fun EaseConversationList.tap(id: String) = performItemClick(null, ids().indexOf(id), 0)
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun tapOpensRoomGroupOrSingleChatButNeverOnesOwn() {
        // Seeds one conversation of each kind: a single chat, a group, a chat room, and a message
        // sent under the user's own id.
        val me = loggedInUser("13912000001")
        im.groupManager().addGroup(EMGroup(group, "广东创业团", "20001"))
        im.chatroomManager().addChatRoom(EMChatRoom("room-1", "直播间"))
        val chat = im.chatManager()
        chat.receiveMessage(EMMessage.createTxtReceiveMessage("你好", "20001"))
        chat.receiveMessage(EMMessage.createTxtReceiveMessage("大家好", "20002").apply {
            chatType = EMMessage.ChatType.GroupChat; setTo(group)
        })
        chat.receiveMessage(EMMessage.createTxtReceiveMessage("欢迎", "20002").apply {
            chatType = EMMessage.ChatType.ChatRoom; setTo("room-1")
        })
        chat.sendMessage(EMMessage.createTxtSendMessage("备忘", me.userId))
        val list = chatTab().list
        waitUntil("the conversations") { list.ids().containsAll(listOf("20001", group, "room-1", me.userId)) }

        // Expected chat types are 3 for a room, 2 for a group and 1 for a single chat, and taps
        // from this list pass no nickName.
        assertOpensChat(startedBy { list.tap("room-1") }, "room-1", 3, null)
        assertOpensChat(startedBy { list.tap(group) }, group, 2, null)
        assertOpensChat(startedBy { list.tap("20001") }, "20001", 1, null)
        // Tapping one's own conversation starts nothing and shows the toast checked next.
        assertNull(startedBy { list.tap(me.userId) })
        assertEquals(app.getString(R.string.Cant_chat_with_yourself), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun titleBarChecksLoginArrivingMessagesShowAndLongPressDeletes() {
        val fragment = chatTab()
        val bar = fragment.requireView()
        // Before login the right title-bar button leads to the login screen; after login the same
        // button opens contacts.
        val loginPage = startedBy { bar.click(R.id.title_bar_right_confirm_tv) }
        assertEquals(LoginActivity::class.java.name, loginPage?.component?.className)

        loggedInUser("13912000002")
        assertEquals(ContactsActivity::class.java.name,
            startedBy { bar.click(R.id.title_bar_right_confirm_tv) }?.component?.className)
        assertEquals(ShareRecordActivity::class.java.name,
            startedBy { bar.click(R.id.title_bar_left_cancel_tv) }?.component?.className)

        val list = fragment.list
        im.chatManager().receiveMessage(EMMessage.createTxtReceiveMessage("在吗", "20002"))
        waitUntil("the arrived conversation listed") { "20002" in list.ids() }

        // Calls the listener directly with a null view, as the list would on a long press at that
        // position.
        list.onItemLongClickListener.onItemLongClick(list, null, list.ids().indexOf("20002"), 0)
        val pop = shadowOf(app).latestPopupWindow
        assertEquals(app.getString(R.string.question_del_chat),
            pop.contentView.findViewById<TextView>(R.id.pop_delete_confirm_content_tv).text.toString())
        // a new peer's message moves the rows while the sheet is open; the long-pressed one goes
        Thread.sleep(5) // a later message time
        im.chatManager().receiveMessage(EMMessage.createTxtReceiveMessage("新朋友", "20003"))
        // Waiting until the newcomer is first proves the rows have moved before the confirm is
        // tapped.
        waitUntil("the new peer listed first") { list.ids().firstOrNull() == "20003" }
        pop.contentView.click(R.id.pop_delete_confirm_confirm_tv)
        assertEquals(listOf("20003"), list.ids())
        // The conversation is removed from the IM client as well, not only from the list.
        assertNull(im.chatManager().getConversation("20002"))
    }

    @Test
    fun singleChatIsTitledWithThePeerStoresOwnUserAndSends() {
        // the peer used this device before: their chat screen stored their own IM user
        val peer = loggedInUser("13912000003")
        // Opened as the peer so that their chat_user row is stored before the second user opens
        // this chat without a nickName extra.
        val peerChat = start(ChatActivity::class.java, chatIntent("20001", 1, "林老师"))
        assertEquals("林老师", title(peerChat.get()))
        waitUntil("the peer's IM user stored") { storedChatUser(peer.easemobUserName) != null }
        peerChat.pause().stop().destroy()

        val me = loggedInUser("13912000004")
        im.chatManager().receiveMessage(EMMessage.createTxtReceiveMessage("你好", peer.userId))
        val controller = start(ChatActivity::class.java, chatIntent(peer.userId, 1))
        val chat = controller.get()
        // No nickName extra is passed here, so the title cannot come from the intent, and
        // waitUntil allows it to arrive late.
        waitUntil("titled with the peer's nickname") { title(chat) == peer.nickName }
        waitUntil("own IM user stored") { storedChatUser(me.easemobUserName)?.nickName == me.nickName }

        val screen = chat.findViewById<View>(R.id.container)
        // The first EditText and the first Button under the container are taken as the input field
        // and the send button.
        screen.first(EditText::class.java)!!.setText("在的")
        screen.first(Button::class.java)!!.performClick()
        val conversation = im.chatManager().getConversation(peer.userId)
        // Messages are in arrival order: the one received before opening, then the one just sent.
        assertEquals(listOf("你好", "在的"), conversation.allMessages.map { (it.body as EMTextMessageBody).message })
        assertEquals(me.userId, conversation.lastMessage.from)

        chat.onBackPressed()
        assertTrue(chat.isFinishing)
        controller.pause().stop().destroy()
    }

    @Test
    fun groupChatIsTitledWithTheGroupAndOpensItsMembers() {
        val me = loggedInUser("13912000005")
        im.groupManager().addGroup(EMGroup(group, "广东创业团", "20001"))
        im.groupManager().addGroup(EMGroup("180000000000777", "自建群", me.userId))
        val member = start(ChatActivity::class.java, chatIntent(group, 2, "广东创业团"))
        // The first group names another user as its third constructor argument and gets this
        // suffix; the second names me.userId and is titled with its bare name.
        val title = "广东创业团" + app.getString(R.string.i_in_group)
        assertEquals(title, title(member.get()))
        val web = startedBy { member.get().findViewById<View>(R.id.title_bar_right_confirm_iv).performClick() }
        assertEquals(CommonWebActivity::class.java.name, web?.component?.className)
        // The members page is the backend's web base with checkMember and the group id as teamId,
        // and the web title repeats the chat title.
        assertEquals(backend.webBase() + "checkMember?teamId=" + group, web!!.getStringExtra("web_load_url"))
        assertEquals(title, web.getStringExtra("web_title"))

        val owner = start(ChatActivity::class.java, chatIntent("180000000000777", 2))
        // Without a nickName extra, the title still equals the name the group was added with.
        assertEquals("自建群", title(owner.get()))
        member.pause().stop().destroy()
        owner.pause().stop().destroy()
    }
}
