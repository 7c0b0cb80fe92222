/*
 * Covers the profile screens: uploading an avatar, renaming, and filling in the company and
 * personal certification forms. Screens are started and followed through SettingsAreaTest, so each
 * screen is built from the intent the one before it started. Pictures come back through
 * PictureSelector's result intent as if they had been picked, compressed and cropped. The avatar
 * and name tests first insert a chat-user row and then expect both the user row and the chat-user
 * row to change.
 */
package com.brariro.hoo.settings

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.brariro.hoo.R
import com.brariro.hoo.model.chat.ChatUserBean
import com.brariro.hoo.ui.activity.settings.*
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64

class ProfileJobsTest : SettingsAreaTest() {

    /** Picks [file] through the upload popup's album entry, as PictureSelector hands it back. */
    private fun Activity.pickPicture(file: File): Int {
        Thread.sleep(800) // PictureSelector ignores a second pick within 800 ms
        popup().click(R.id.pop_upload_pictures_album_tv)
        // The album entry starts the picker for a result, which is answered with one LocalMedia
        // whose original, compressed and cropped paths all point at the file.
        val pick = shadowOf(this).nextStartedActivityForResult
        val media = LocalMedia().apply { path = file.path; compressPath = file.path; cutPath = file.path; isCompressed = true; isCut = true }
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        // The request code is returned so the caller can check which request the screen used.
        return pick.requestCode
    }

    /**
     * Writes the fixed Base64 bytes to pick.png in the screen's cache dir on every call,
     * overwriting any earlier copy.
     */
    private fun Activity.png() = File(cacheDir, "pick.png").apply {
        writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="))
    }

    /**
     * onDb joins its thread before returning, so chat is already set when it is returned.
     */
    private fun chatUser(id: String): ChatUserBean? {
        var chat: ChatUserBean? = null
        onDb { chat = chatUserDao().getChatUserById(id) }
        return chat
    }

    @Test
    fun theAvatarIsUploadedAndSet() {
        val user = loggedInUser("13911000020", "secret1")
        // The chat-user row is inserted first, so the later chatUser read has a row to find;
        // without it the !! below would fail.
        onDb { chatUserDao().insertUser(ChatUserBean(null, 1101, user.nickName, user.easemobUserName, user.userId)) }
        val info = start(BasicInformationActivity::class.java)
        info.click(R.id.basic_information_improvement_avatar_iv)
        // The avatar pick must use request code 188.
        assertEquals(188, info.pickPicture(info.png()))
        // The uploaded picture is stored in the user row as a path under /files/upload/.
        waitUntil("avatar stored") { storedUser()!!.avatar.orEmpty().contains("/files/upload/") }
        // The chat-user row must end up with exactly the avatar stored in the user row.
        waitUntil("chat user's avatar stored") { chatUser(user.userId)!!.avatar == storedUser()!!.avatar }
    }

    @Test
    fun theNameRowSavesTheNicknameAndBringsItBack() {
        val user = loggedInUser("13911000021", "secret1")
        onDb { chatUserDao().insertUser(ChatUserBean(null, 1101, user.nickName, user.easemobUserName, user.userId)) }
        val info = start(BasicInformationActivity::class.java)
        waitUntil("name") { info.text(R.id.basic_information_user_name_tv) == user.nickName }
        info.click(R.id.basic_information_user_name_tv)
        val modify = follow(info, ModifyUserNameActivity::class.java)
        // The name screen opens with the current nickname already in its field.
        assertEquals(user.nickName, modify.text(R.id.modify_user_name_et))
        modify.type(R.id.modify_user_name_et, "小明")
        modify.findViewById<View>(R.id.title_bar_right_confirm_tv).performClick()
        closeFinished() // a screen that finished at once is gone before the answer comes
        waitUntil("saved") { modify.isFinishing }
        // the name screen's model writes the rows after the answer; Android destroys a finished
        // screen frames later, so the test destroys it only once they are written
        waitUntil("rows updated") { storedUser()!!.nickName == "小明" && chatUser(user.userId)!!.nickName == "小明" }
        // Only once both rows hold the new name is the finished name screen destroyed.
        closeFinished()
        assertEquals("小明", info.text(R.id.basic_information_user_name_tv))
    }

    /** Edits a row of the improve screen through ModifyUserNameActivity. */
    private fun ImproveInformationActivity.edit(row: Int, value: String) {
        // click idles the looper, so the row's start is recorded before follow reads it.
        click(row)
        val modify = follow(this, ModifyUserNameActivity::class.java)
        modify.type(R.id.modify_user_name_et, value)
        modify.titleConfirm()
        // Saving finishes the edit screen at once, and idling then lets the improve screen update
        // its row.
        assertTrue(modify.isFinishing)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun companyInformationRowsAndPicturesComeBackToTheirOwnPlaces() {
        val user = loggedInUser("13911000022", "secret1")
        val info = start(BasicInformationActivity::class.java)
        waitUntil("name") { info.text(R.id.basic_information_user_name_tv) == user.nickName }
        info.click(R.id.basic_information_improvement_tv)
        val choose = follow(info, ImproveCertificationInformationActivity::class.java)
        choose.click(R.id.improve_certification_information_company_tv)
        val improve = follow(choose, ImproveInformationActivity::class.java)
        // Choosing the company form shows the business licence block and the legal person's ID
        // title.
        assertEquals(View.VISIBLE, improve.findViewById<View>(R.id.improve_information_business_license_ll).visibility)
        assertEquals(improve.getString(R.string.legal_person_id_number_name), improve.text(R.id.improve_information_id_number_title_tv))

        improve.edit(R.id.improve_information_company_name_cl, "星河科技有限公司")
        improve.edit(R.id.improve_information_legal_person_name_cl, "张三")
        improve.edit(R.id.improve_information_id_number_cl, "11010119900307123X")
        assertEquals("星河科技有限公司", improve.text(R.id.improve_information_company_name_tv))
        assertEquals("张三", improve.text(R.id.improve_information_legal_person_name_tv))
        assertEquals("11010119900307123X", improve.text(R.id.improve_information_id_number_content_tv))
        // Editing the company rows must leave the user's nickname unchanged.
        assertEquals(user.nickName, storedUser()!!.nickName)

        val png = improve.png()
        // Every picture slot receives the same file, and a slot passes once its drawable is
        // replaced by a bitmap.
        listOf(R.id.improve_information_id_front_iv, R.id.improve_information_id_rear_iv,
            R.id.improve_information_business_license_iv).forEach { slot ->
            val view = improve.findViewById<ImageView>(slot)
            val before = view.drawable
            improve.click(slot)
            improve.pickPicture(png)
            // The comparison is by identity, so any drawable other than the earlier one counts as
            // new.
            waitUntil("picture shown") { view.drawable is BitmapDrawable && view.drawable !== before }
        }
    }

    @Test
    fun personalInformationAndLeavingAsksFirst() {
        loggedInUser("13911000023", "secret1")
        val choose = start(ImproveCertificationInformationActivity::class.java)
        choose.click(R.id.improve_certification_information_personal_tv)
        val improve = follow(choose, ImproveInformationActivity::class.java)
        // Choosing the personal form hides the company rows and the licence block.
        listOf(R.id.improve_information_company_name_cl, R.id.improve_information_legal_person_name_cl,
            R.id.improve_information_business_license_ll).forEach {
            assertEquals(View.GONE, improve.findViewById<View>(it).visibility)
        }
        assertEquals(improve.getString(R.string.id_number_name), improve.text(R.id.improve_information_id_number_title_tv))

        // Both the system back and the title bar back ask first: cancel keeps the screen open,
        // confirm finishes it.
        improve.onBackPressed()
        commonDialog().click(R.id.common_dialog_cancel_tv)
        assertFalse(improve.isFinishing)
        improve.click(R.id.title_bar_back_iv)
        commonDialog().click(R.id.common_dialog_confirm_tv)
        assertTrue(improve.isFinishing)
    }
}
