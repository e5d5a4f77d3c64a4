package com.belnoren.course

import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.belnoren.R
import com.belnoren.course.fragment.CourseDetailFragment
import com.belnoren.freshPhone
import com.belnoren.home.home
import com.belnoren.home.opens
import com.belnoren.home.top
import com.belnoren.loginWithCode
import com.belnoren.loginWithPassword
import com.belnoren.stub.driver.AppHost
import com.belnoren.text
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PLAYING
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CourseTest {

    private fun AppHost.count(list: String) = (find(list) as RecyclerView).adapter!!.itemCount

    /** Opens a course from its type's tab on the Course tab. */
    private fun AppHost.openCourse(type: String, name: String) {
        tap("tv_tab_course")
        tap(type)
        advance(500)
        assertTrue(name, tap(name))
        assertTrue(top(), top().contains("CourseDetailFragment"))
    }

    private fun AppHost.player() = find("video_view") as StandardGSYVideoPlayer

    /** Whether the detail screen's 3 s progress upload is scheduled. */
    private fun AppHost.uploading(): Boolean {
        val f = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<CourseDetailFragment>().single()
        fun field(name: String) = CourseDetailFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(f)
        return (field("mHandler") as Handler).hasCallbacks(field("mRunnable") as Runnable)
    }

    /** A tab per type; a group's "more" and the type picker switch to the type's tab. */
    @Test
    fun tabsByType() {
        val host = home()
        host.tap("tv_tab_course")
        host.opens("cl_course_search", "SearchFragment")
        for (t in listOf("推荐", "武术基础", "太极拳", "散打搏击")) assertNotNull(t, host.find(t))
        assertEquals("武术基础", host.text("tv_course_group_title"))
        assertNotNull(host.find("少年长拳入门"))
        val pager = host.find("vp_course") as ViewPager2
        host.tap("tv_course_group_more")
        host.advance(500)
        assertEquals(1, pager.currentItem)
        assertNotNull(host.find("长拳进阶套路"))
        // the picker's button shows only when the tabs don't fit
        host.tap(host.activity.findViewById<View>(R.id.iv_course_type))
        assertTrue(host.top(), host.top().contains("CourseTypeFragment"))
        host.tap("散打搏击")
        host.advance(600)
        assertEquals(3, pager.currentItem)
        assertNotNull(host.find("防身术十讲"))
    }

    /** A bought course shows its summary, chapters and evaluations, plays its first video and a chapter row's. */
    @Test
    fun detailOfABoughtCourse() {
        val host = home()
        host.loginWithPassword()
        host.openCourse("武术基础", "少年长拳入门")
        assertEquals("少年长拳入门", host.text("tv_course_detail_title"))
        assertEquals("免费", host.text("tv_detail_price"))
        assertEquals("评价课程", host.text("tv_order_detail_pay_now"))
        assertTrue(host.text("tv_content").contains("长拳入门课"))
        host.advance(1000)
        assertEquals(CURRENT_STATE_PLAYING, host.player().currentState)
        assertEquals("手型：拳、掌、勾", host.player().titleTextView.text.toString())
        assertTrue("resumed at its percent", Regex("\"03:2\\d / 10:00\"").containsMatchIn(host.screen()))
        // chapters expand and collapse
        host.tap("课程")
        val chapters = host.find("rv_course_list") as RecyclerView
        assertEquals(2, chapters.adapter!!.itemCount)
        host.tap("第一章 基本手型步型")
        assertEquals(4, chapters.adapter!!.itemCount)
        assertNotNull(host.scroll("rv_course_list", "步型：弓步、马步"))
        assertEquals("已学习50%", ((host.find("步型：弓步、马步")!!.parent as View).findViewById<TextView>(R.id.tv_progress)).text)
        host.tap("步型：弓步、马步")
        host.advance(1000)
        assertEquals("步型：弓步、马步", host.player().titleTextView.text.toString())
        assertTrue("resumed at 50%", Regex("\"02:0\\d / 10:00\"").containsMatchIn(host.screen()))
        chapters.scrollToPosition(0); host.idle()
        host.tap("第一章 基本手型步型")
        assertEquals(2, chapters.adapter!!.itemCount)
        // evaluations: a header row with the count, then the rows
        host.tap("评价")
        val rows = host.count("rv_course_item")
        assertEquals("共${rows - 1}条评论", host.text("tv_evaluate_total_num"))
        assertNotNull(host.scroll("rv_course_item", "动作示范很到位。"))
        // share
        host.tap("layout_top/2")   // the icon the page adds to the player's top bar
        assertNotNull(host.dialog()!!.findViewById<View>(R.id.cl_wechat))
        host.back()
    }

    /** Join a free course; the video reports every 3 s while playing, not while paused, and 100 at the end; evaluate it. */
    @Test
    fun joinWatchAndEvaluateAFreeCourse() {
        val host = home()
        host.loginWithCode(freshPhone())
        // a priced course not bought: its chapters don't play, the button goes to payment
        host.openCourse("散打搏击", "散打基本功")
        assertEquals("￥99.0", host.text("tv_detail_price"))
        assertEquals("加入课程", host.text("tv_order_detail_pay_now"))
        host.tap("课程")
        host.tap("第一章 站架与步法")
        assertNotNull(host.scroll("rv_course_list", "格斗式站架"))
        host.tap("格斗式站架")
        assertEquals("请先加入课程！", ShadowToast.getTextOfLatestToast())
        host.tap("tv_order_detail_pay_now")
        assertTrue(host.top(), host.top().contains("PayFragment"))
        host.back()
        host.back()
        host.openCourse("散打搏击", "防身术十讲")
        assertEquals("加入课程", host.text("tv_order_detail_pay_now"))
        host.tap("tv_order_detail_pay_now")
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast())
        assertEquals("评价课程", host.text("tv_order_detail_pay_now"))
        val player = host.player()
        host.advance(1000)
        assertEquals(CURRENT_STATE_PLAYING, player.currentState)
        assertTrue("uploading while playing", host.uploading())
        player.onVideoPause()
        assertFalse("no upload while paused", host.uploading())
        player.onVideoResume()
        assertTrue(host.uploading())
        repeat(22) { host.advance(3000) }
        player.seekTo(player.duration - 1000L)
        host.advance(3000)
        assertFalse("stopped at the end", host.uploading())
        // evaluate: empty text is refused, then the saved one shows after the reload
        host.tap("评价")
        host.tap("tv_order_detail_pay_now")
        host.tap("tv_dialog_confirm")
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast())
        host.type("et_evaluate", "实用的防身课")
        host.tap("tv_dialog_confirm")
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast())
        assertEquals("共${host.count("rv_course_item") - 1}条评论", host.text("tv_evaluate_total_num"))
        assertNotNull(host.scroll("rv_course_item", "实用的防身课"))
        // the study tab shows the time watched (over a minute) and the course's progress (1 of 4 videos done)
        host.back()
        host.tap("tv_tab_study")
        assertEquals("1", host.text("tv_today_study"))
        assertEquals("min", host.text("tv_today_study_unit"))
        assertEquals("25%", host.text("tv_study_progress"))
        assertEquals("防身术十讲", host.text("tv_study_title"))
    }
}
