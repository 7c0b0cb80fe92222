/*
 * Checks two utilities: a string list stored under a key with a comparator reads back in that
 * comparator's order, and an unknown key reads as an empty list. A time three days old gets the
 * plain month-day and time format rather than a relative label.
 */
package com.brariro.hoo.utils

import com.brariro.hoo.AppTest
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date

/** Utilities no screen reaches today: stored string lists and the today/yesterday time label. */
class UtilityJobsTest : AppTest() {
    @Test
    fun storedListsReadBackInTheirOrder() {
        val prefs = PreferenceImpl.getInstance()
        prefs.putAll("letters", listOf("a", "c", "b"), Comparator.reverseOrder())
        assertEquals(listOf("c", "b", "a"), prefs.getAll("letters"))
        assertEquals(emptyList<String>(), prefs.getAll("never stored"))
    }

    @Test
    fun onlyYesterdayIsLabelledSo() {
        val older = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L
        assertEquals(SimpleDateFormat("MM-dd HH:mm").format(Date(older)), DateUtils.stringToDateNoymd(older.toString()))
    }
}
