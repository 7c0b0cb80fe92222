/*
 * Tests AdviceFeedbackActivity's picture list and its submit against the backend. pick() taps the
 * trailing add cell, chooses the album from the popup, and answers PictureSelector's request with
 * LocalMedia whose files are written to the cache dir. delete() opens FeedBackPreviewActivity on
 * one picture and confirms the delete there. The list is read as LocalMedia ids, where -1 is the
 * add cell, which disappears once nine pictures are held. The backend's recorded feedback rows
 * then show what a successful submit sent: each picture as an uploaded URL plus the text, once.
 */
package com.brariro.hoo.mine

import android.app.Activity
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.mine.*
import com.google.gson.JsonParser
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** Feedback: pictures from PictureSelector, their preview and delete, and the submit. */
class FeedbackTest : MineTest() {
    private lateinit var a: AdviceFeedbackActivity
    private val rv get() = a.findViewById<RecyclerView>(R.id.advice_feedback_rv)
    /**
     * Each cell's LocalMedia id; the add cell carries -1.
     */
    private val cells get() = rv.items.map { (it as LocalMedia).id }
    private val pictures get() = cells.count { it != -1L }

    /**
     * Each file holds its own text, so an upload can be matched back to it byte for byte.
     */
    private fun picture(id: Long) = File(app.cacheDir, "feedback$id.png").apply { writeText("picture $id") }

    /** The add cell, "album", [ids] picked: returned as PictureSelector returns them. */
    private fun pick(vararg ids: Long) {
        val before = pictures
        tap(row(rv, cells.lastIndex))
        Thread.sleep(850) // PictureSelector ignores a second request within 800 ms of real time
        tap(popup.contentView.findViewById(R.id.pop_upload_pictures_album_tv))
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, request.intent.component!!.className)
        // The selector is asked only for the room that is left: with 2 pictures held the limit is
        // 7.
        assertEquals(9 - before, PictureSelectionConfig.getInstance().maxSelectNum)
        // Each LocalMedia points path and compressPath at the same written file and is marked
        // compressed.
        val media = ids.map { LocalMedia().apply { id = it; path = picture(it).path; compressPath = path; isCompressed = true } }
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
        idle()
    }

    /** Opens the picture at [position] in the preview and deletes it there. */
    private fun delete(position: Int): FeedBackPreviewActivity {
        tap(row(rv, position))
        val preview = open(FeedBackPreviewActivity::class.java)
        // The preview's counter is one-based over the pictures only: position 2 of three pictures
        // reads 3/3 before the delete.
        assertEquals("${position + 1}/$pictures", text(preview, R.id.feed_back_preview_page_tv))
        tap(preview, R.id.feed_back_preview_del_iv)
        tap(popup.contentView.findViewById(R.id.pop_delete_confirm_confirm_tv))
        return preview
    }

    @Test
    fun nineAtMostThenAllAreSentOnceWithTheText() {
        val phone = "13910000061"
        user(phone)
        a = Robolectric.buildActivity(AdviceFeedbackActivity::class.java).setup().get()
        tap(a, R.id.advice_feedback_submit)
        toast("提交内容不可为空")

        pick(1, 2, 3)
        assertEquals(listOf(1L, 2L, 3L, -1L), cells)
        // After the last picture is deleted, the preview shows the new last one, 2/2.
        assertEquals("2/2", text(delete(2), R.id.feed_back_preview_page_tv))
        assertEquals(listOf(1L, 2L, -1L), cells)
        // Seven more pictures fill the list to nine, and the add cell goes.
        pick(3, 4, 5, 6, 7, 8, 9)
        assertEquals((1L..9L).toList(), cells)
        delete(0)
        // Deleting one of nine brings the add cell back.
        assertEquals((2L..9L).toList() + -1L, cells)

        a.findViewById<EditText>(R.id.advice_feedback_et).setText("播放卡顿")
        tap(a, R.id.advice_feedback_submit)
        waitUntil("sent") { a.isFinishing }
        toast(a.getString(R.string.feedback_succeed))
        settle()
        val sent = backendState<List<Array<Any>>>("feedback").filter { it[0] == backend.userIdOf(phone) }
        assertEquals(1, sent.size)
        val items = JsonParser.parseString(sent[0][2] as String).asJsonArray.map { it.asJsonObject }
        // Eight picture items of mimeType 100, followed by the text as mimeType 102, in list
        // order.
        assertEquals(List(8) { 100 } + 102, items.map { it["mimeType"].asInt })
        assertEquals("播放卡顿", items[8]["content"].asString)
        // Each uploaded URL serves the bytes of the picture in that slot, pictures 2 through 9.
        for (i in 0..7) assertArrayEquals(picture(i + 2L).readBytes(), URL(items[i]["content"].asString).readBytes())
    }

    @Test
    fun aFailedUploadStopsAndTellsWhyThenASubmitStartsOver() {
        val phone = "13910000062"
        user(phone)
        a = Robolectric.buildActivity(AdviceFeedbackActivity::class.java).setup().get()
        pick(1, 2)
        a.findViewById<EditText>(R.id.advice_feedback_et).setText("黑屏")
        val good = login.serverRandom
        login.serverRandom = "00000000" // the login lapses: every upload is refused
        tap(a, R.id.advice_feedback_submit)
        toast("登录已失效，请重新登录")
        // The refusal also closes the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        login.serverRandom = good
        tap(a, R.id.advice_feedback_submit)
        waitUntil("sent") { a.isFinishing }
        settle()
        val sent = backendState<List<Array<Any>>>("feedback").filter { it[0] == backend.userIdOf(phone) }
        // Only the second submit is recorded, with two pictures plus the text, making three items.
        assertEquals(listOf(3), sent.map { JsonParser.parseString(it[2] as String).asJsonArray.size() })
    }
}
