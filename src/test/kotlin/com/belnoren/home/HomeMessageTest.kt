/*
 * Checks the Home tab's unread-message dot. Without a user there is no dot, logging in from the
 * message icon brings it up, and visiting the message screen clears it.
 */
package com.belnoren.home

import com.belnoren.loginWithPassword
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeMessageTest {

    /** The red dot shows only with a user and a positive communityShow count; opening the messages clears it. */
    @Test
    fun messagesAfterLoginAndTheRedDot() {
        val host = home()
        assertNull("no dot without a user", host.find("view_red"))
        // Without a user, the message icon opens the login; after the login the app returns to
        // HomeFragment rather than to the messages.
        host.tap("iv_mine_message")
        host.loginWithPassword()
        assertTrue(host.top().contains("HomeFragment"))
        assertNotNull("dot after logging in", host.find("view_red"))
        host.tap("iv_mine_message")
        assertTrue(host.top().contains("MineMessageItemFragment"))
        assertNotNull(host.find("考试成绩已公布"))
        host.opens("新课程上线", "CourseDetailActivity")
        host.opens("交流赛报名开启", "ActivityDetailFragment")
        host.tap("iv_back")
        // The dot is checked again once the message list has been left, after two messages were
        // opened and closed.
        assertNull("dot cleared", host.find("view_red"))
    }
}
