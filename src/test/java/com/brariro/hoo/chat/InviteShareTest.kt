/*
 * Checks that the invite still reaches the WeChat step when its picture cannot be downloaded. The
 * avatar is set to a host that the tests' network cannot reach. The share popup is then opened
 * from the contacts title bar, and the friend share is tapped.
 */
package com.brariro.hoo.chat

import android.view.View
import com.brariro.hoo.R
import com.brariro.hoo.chat.ui.ContactsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.BottomSharePopup

/** The contacts screen's invite: a web page shared to WeChat friends with the user's avatar as its picture. */
class InviteShareTest : ChatJobsBase() {
    @Test
    fun anInviteGoesOutWhenItsPictureCannotBeFetched() {
        loggedInUser("13929000003")
        // an avatar on another host: the tests' network reaches only the backend, as when offline
        runBlocking { api.updateAvatar("http://img.example.com/avatar.png") }
        val contacts = start(ContactsActivity::class.java).get()
        contacts.findViewById<View>(R.id.title_bar_right_confirm_tv).performClick()
        // Waits for a popup of the BottomSharePopup kind that is showing, not just for any popup.
        waitUntil("the share popup") { (shadowOf(app).latestPopupWindow as? BottomSharePopup)?.isShowing == true }
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.watch_bottom_share_friend_tv).performClick()
        waitUntil("handed to WeChat") { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
    }
}
