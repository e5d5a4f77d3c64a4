package com.belnoren.study

import android.view.View
import android.widget.TextView
import com.belnoren.R
import com.belnoren.home.home
import com.belnoren.home.top
import com.belnoren.loginWithPassword
import com.belnoren.main.MainActivity
import com.belnoren.stub.driver.AppHost
import com.belnoren.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudyTest {

    /** Totals (seconds under a minute, hours from an hour on), free and paid courses with progress that open the course. */
    @Test
    fun studyTab() {
        val host = home()
        host.loginWithPassword()
        host.tap("tv_tab_study")
        assertTrue(host.text("tv_total_sign").toInt() >= 2)
        assertEquals("s", host.text("tv_today_study_unit"))
        assertEquals("1", host.text("tv_total_study"))   // 5400 s
        assertEquals("h", host.text("tv_total_study_unit"))
        val row = host.find("少年长拳入门")!!.parent as View   // its 4 videos at 100, 50, 0, 0
        assertEquals("37%", row.findViewById<TextView>(R.id.tv_study_progress).text.toString())
        host.tap("付费课")
        host.idle()
        assertTrue(host.tap("陈式太极精讲"))
        assertTrue(host.top(), host.top().contains("CourseDetailFragment"))
        assertEquals("陈式太极精讲", host.text("tv_course_detail_title"))
    }

    /** Opened logged out, the tab's lists load again once the login it opened is done. */
    @Test
    fun listsLoadAfterTheLogin() {
        val host = home()
        host.tap("tv_tab_study")   // its calls answer 401: the login opens
        host.loginWithPassword()
        assertTrue(host.screen(), host.activity is MainActivity)
        assertNotNull(host.screen(), host.find("少年长拳入门"))
    }
}
