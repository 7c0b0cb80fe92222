/*
 * Opens the pay page with its 1800-second countdown, then restarts the countdown view at two
 * seconds. A TextWatcher attached after the page's own countdown began records every later time
 * text, and the listener counts finishes. Seeing only "00:00:02" and "00:00:01", and one finish,
 * shows the first countdown neither writes nor finishes afterwards.
 */
package com.brariro.hoo.pay

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.pay.PayActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.weiget.CustomCountDownView
import org.junit.Assert.assertEquals
import org.junit.Test

/** The pay page's countdown started again while it runs. */
class CountDownRestartTest : PayTestBase() {

    @Test
    fun restartedCountdownReplacesTheRunningOne() {
        ActivityUtils.startPayActivity(host, 15.0, 1016, 1004, 1800)
        val pay = next(PayActivity::class.java)
        val countDown = pay.findViewById<CustomCountDownView>(R.id.pay_count_down_tv)
        val shown = mutableListOf<String>()
        pay.findViewById<TextView>(R.id.custom_count_down_time_tv).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) { shown += s.toString() }
        })
        var finished = 0
        countDown.listener = object : CustomCountDownView.CountDownListener {
            override fun onFinish() { finished++ }
        }
        countDown.startCountDown(2)
        // Runs the main looper until the two-second countdown reports its finish.
        pump("countdown over") { finished > 0 }
        // only the new countdown wrote the time; the page's 30 minutes stopped
        assertEquals(listOf("00:00:02", "00:00:01"), shown)
        assertEquals(1, finished)
    }
}
