/*
 * Runs each DAO of AppDatabase under Robolectric on the app's own database instance. Each test
 * checks insert, update and delete against the lookups that read the stored rows back.
 */
package com.brariro.hoo.db

import com.brariro.hoo.model.chat.ChatUserBean
import com.brariro.hoo.model.home.SearchHistoryBean
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.model.watch.VideoAuthBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The DAO calls the app makes, on the database opened the way the app opens it. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val db get() = AppDatabase.getInstance()

    /**
     * Builds a user row whose id is the eighth argument and whose nickname is the fourth; all
     * other arguments are fixed.
     */
    private fun user(id: String, nick: String) = UserBean(
        "pw", "im$id", null, nick, "", "", "13800000000", id, "1101", null,
        true, false, true, 1L
    )

    @Test
    fun userRowsAreStoredUpdatedAndDeletedById() {
        val dao = db.userDao()
        assertNull(dao.getUserById("u1"))
        dao.insert(user("u1", "first"))
        dao.update(user("u1", "renamed"))
        assertEquals("renamed", dao.getUserById("u1").nickName)
        // Inserting an existing id replaces the row instead of failing.
        dao.insert(user("u1", "replaced"))
        assertEquals("replaced", dao.getUserById("u1").nickName)
        // Delete matches on the id, so the differing nickname does not matter.
        dao.delete(user("u1", "x"))
        assertNull(dao.getUserById("u1"))
    }

    @Test
    fun chatUsersAreFoundByImNameAndById() {
        val dao = db.chatUserDao()
        dao.insertUser(ChatUserBean(null, 1101, "Ann", "imA", "a"))
        assertEquals("a", dao.findByUsername("imA").userId)
        // Lookup is by IM user name only, so the user id a matches nothing.
        assertNull(dao.findByUsername("a"))
        // update overwrites the stored nickname and level, which are read back below by user id.
        dao.update(ChatUserBean("pic", 1102, "Anna", "imA", "a"))
        val stored = dao.getChatUserById("a")
        assertEquals("Anna", stored.nickName)
        assertEquals(1102, stored.userLevel)
    }

    @Test
    fun searchHistoryReplacesSameTextAndOrdersByDate() {
        val dao = db.searchHistoryDao()
        dao.insert(SearchHistoryBean("", "cats", 1))
        dao.insert(SearchHistoryBean("", "dogs", 2))
        // The second cats replaces the first, leaving two rows, and getSearchHistory and getAll
        // return them in opposite orders.
        dao.insert(SearchHistoryBean("", "cats", 3))
        assertEquals(listOf("dogs", "cats"), dao.getSearchHistory().map { it.searchName })
        assertEquals(listOf("cats", "dogs"), dao.getAll().map { it.searchName })
        // Deleting the first row of getSearchHistory removes dogs.
        dao.delete(dao.getSearchHistory()[0])
        assertEquals(listOf("cats"), dao.getAll().map { it.searchName })
        // The list overload removes every remaining row.
        dao.delete(dao.getAll())
        assertEquals(0, dao.getAll().size)
    }

    @Test
    fun videoTicketsGetKeysAndAreFoundPerUserAndRecord() {
        val dao = db.videoAuthDao()
        // Id 0 lets Room generate the keys, so all three rows are kept.
        dao.insert(VideoAuthBean(0, "t1", 7L, "u1"))
        dao.insert(VideoAuthBean(0, "t2", 8L, "u1"))
        dao.insert(VideoAuthBean(0, "t3", 7L, "u2"))
        assertEquals(2, dao.findByUid("u1").size)
        // getVideoAuth matches on both the user and the record id.
        assertEquals("t3", dao.getVideoAuth("u2", 7L).ticket)
        assertNull(dao.getVideoAuth("u2", 8L))
        // deleteByUid leaves other users' rows in place.
        dao.deleteByUid("u1")
        assertEquals(0, dao.findByUid("u1").size)
        assertEquals(1, dao.findByUid("u2").size)
    }
}
