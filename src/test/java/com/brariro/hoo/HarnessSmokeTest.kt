/*
 * Logs a user in through AppTest's loggedInUser and checks that LoginManager then reports a login.
 */
package com.brariro.hoo

import com.brariro.hoo.utils.manager.LoginManager
import org.junit.Assert.assertTrue
import org.junit.Test

class HarnessSmokeTest : AppTest() {
    @Test
    fun logsIn() {
        loggedInUser("13800000001", "secret1")
        assertTrue(LoginManager.getInstance().isLogin())
    }
}
