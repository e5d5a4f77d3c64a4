/*
 * Robolectric tests sign up for activities and exams as the app's user would. They then check both
 * the screens and the order that the backend records for the signed-up user, read through
 * myServerOrders(). Most tests start from a newly created user logged in by SMS code. The last
 * test uses the fixed password account, whose exams, activities and album already hold data. Small
 * helpers find a row's checkbox or button by the text the row shows, and flatten an order's fields
 * into one comparable string.
 */
package com.belnoren.mine

import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.belnoren.R
import com.belnoren.freshPhone
import com.belnoren.loginWithCode
import com.belnoren.loginWithPassword
import com.belnoren.myServerOrders
import com.belnoren.startAgreed
import com.belnoren.stub.driver.AppHost
import com.belnoren.text
import com.belnoren.tick
import com.belnoren.toast
import com.google.gson.JsonObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    /**
     * freshPhone() makes each call log in as a new user, so myServerOrders() holds only this
     * test's orders.
     */
    private fun fresh(): AppHost = startAgreed().apply { tap("取消"); loginWithCode(freshPhone()) }
    /**
     * Each named field is turned into its JSON text with any surrounding quotes removed, and the
     * results are joined with spaces. Numbers and strings come out bare, while arrays keep their
     * brackets: orderStatus 2, addr "市体育馆B馆" and project ["长拳","南拳"] give 2 市体育馆B馆 ["长拳","南拳"].
     */
    private fun JsonObject.fields(names: String) = names.split(" ").joinToString(" ") { get(it).toString().removeSurrounding("\"") }
    /**
     * The checkbox is taken as the second child of the parent of the view that shows the text.
     */
    private fun AppHost.box(text: String) = ((find(text)!!.parent as ViewGroup).getChildAt(1) as CheckBox)

    /** Taps a button on the list row that shows the title. */
    private fun AppHost.inRow(title: String, id: Int) {
        // The walk climbs from the title view through its ancestors until one of them contains the
        // wanted id. That ancestor is taken as the row.
        var row = find(title)!!.parent as View
        while (row.findViewById<View>(id) == null) row = row.parent as View
        tap(row.findViewById<View>(id))
    }

    /** Banner, call, calendar, share (no WeChat app here), address, projects (at most selectCount); free: signed up at once. */
    @Test
    fun activityDetailAndFreeSignUp() {
        val host = fresh().apply { tap("iv_quick_activity"); tap("青少年武术交流赛") }
        val banner = (host.find("banner") as ViewGroup).getChildAt(0) as ViewPager2
        // After ten seconds of host time, the banner's autoplay has moved from the first of its
        // two pages to the second.
        host.advance(10_000)
        assertEquals(2 to 1, banner.adapter!!.itemCount to banner.currentItem)
        host.tap("cl_phone")
        // host.outside holds the intent that left the app, here a dial request for the activity's
        // number.
        assertEquals("tel:13900000000", host.outside!!.data.toString())
        val app = RuntimeEnvironment.getApplication()
        // The phone is given one calendar, with _id 7, so the app has a calendar to insert the
        // event into.
        val calendars = RoboCursor().apply { setColumnNames(listOf("_id")); setResults(arrayOf(arrayOf<Any>(7L))) }
        shadowOf(app.contentResolver).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars)   // the phone's calendar
        host.tap("cl_exam_time")
        assertEquals("添加成功！", toast())
        // The last insert into the events table is the one made by the tap above.
        val event = shadowOf(app.contentResolver).insertStatements.last { it.uri == CalendarContract.Events.CONTENT_URI }
        assertEquals("青少年武术交流赛", event.contentValues.getAsString(CalendarContract.Events.TITLE))
        host.apply { tap("iv_right_content"); tap("cl_wechat") }   // share to WeChat through its SDK
        assertEquals("您还没有安装微信", toast())
        // The first address starts ticked. Ticking B unticks A, so only one address can be chosen.
        assertTrue(host.box("市体育馆A馆").isChecked)
        host.tick("市体育馆B馆")
        assertTrue(host.box("市体育馆B馆").isChecked && !host.box("市体育馆A馆").isChecked)
        host.tap("cl_project")
        // The third tick goes over this activity's selectCount of 2 and is refused. Only 长拳 and 南拳
        // stay ticked, as the order check below shows.
        for (p in listOf("长拳", "南拳", "太极拳")) host.tick(p)
        assertEquals("最多选择2项目", toast())
        host.tap("tv_commit_now")
        assertEquals("市体育馆B馆", host.text("tv_desc5"))
        host.tap("tv_dialog_confirm")
        assertEquals("购买成功", toast())
        assertEquals("已报名", host.text("tv_commit_now"))
        // Status 2 means the free sign-up was completed at once, with no payment step.
        assertEquals("2 市体育馆B馆 [\"长拳\",\"南拳\"]", myServerOrders().single().fields("orderStatus addr project"))
    }

    /** A project ticked before the login that 立即报名 asks for is cleared with the details reloaded after it. */
    @Test
    fun projectsTickedBeforeTheLogin() {
        val host = startAgreed().apply { tap("取消"); tap("iv_quick_activity"); tap("青少年武术交流赛"); tap("cl_project"); tick("长拳") }
        host.apply { tap("tv_commit_now"); loginWithCode(freshPhone()) }
        // 长拳 was ticked before the login. If it had stayed ticked, ticking these two would go over
        // the limit of 2, and the order would not hold exactly 南拳 and 太极拳.
        for (p in listOf("南拳", "太极拳")) host.tick(p)
        host.apply { tap("tv_commit_now"); tap("tv_dialog_confirm") }
        assertEquals("[\"南拳\",\"太极拳\"]", myServerOrders().single().get("project").toString())
    }

    /** A level is required; for someone else their name and ID number (free: done at once); for oneself a priced exam goes to payment. */
    @Test
    fun examSignUpForSomeoneElseOrOneself() {
        val host = fresh().apply { tap("iv_quick_exam"); tap("青少年武术等级考试") }
        assertEquals("考级详情", host.text("tv_title"))
        host.tap("tv_commit_now")
        assertEquals("请选择考级", toast())
        host.apply { tap("cl_test"); tick("二级"); tap("cl_project"); tick("套路"); tap("tv_commit_now"); tap("他人") }
        host.tap("tv_dialog_confirm")
        assertEquals("请输入姓名！", toast())
        host.type("tv_desc1", "张三")
        host.tap("tv_dialog_confirm")
        assertEquals("请输入身份证号！", toast())
        host.type("tv_desc2", "110101200001011234")
        host.tap("tv_dialog_confirm")
        assertEquals("购买成功", toast())
        assertEquals("已报名", host.text("tv_commit_now"))
        // isMine 0 marks a sign-up made for someone else. The name and ID number typed in the
        // dialog are stored on the order.
        assertEquals("0 张三 110101200001011234 二级 [\"套路\"] 2", myServerOrders().single().fields("isMine name idCard level project orderStatus"))
        host.apply { back(); tap("武术段位考评（初段）"); tap("cl_test"); tick("一段"); tap("cl_project"); tick("长拳") }
        host.apply { tap("tv_commit_now"); tap("自己"); tap("tv_dialog_confirm") }
        assertEquals("购买考级 ￥120.0", host.text("tv_title") + " " + host.text("tv_order_exam_price_desc"))
        host.tap("tv_order_detail_pay_now")
        // The name field is empty for oneself, which gives the double space. Status 1 shows that
        // the priced exam is still awaiting payment after the pay tap.
        assertEquals("1  一段 1", myServerOrders().last().fields("isMine name level orderStatus"))
    }

    /** My exams (admission ticket saved as a picture; score 88 or "成绩未公布"), my activities (read-only detail), my album. */
    @Test
    fun myListsTicketsAndScores() {
        val host = startAgreed().apply { tap("取消"); loginWithPassword(); tap("tv_tab_mine"); tap("我的考试") }
        host.inRow("太极拳段位考试（春季）", R.id.tv_exam_query)
        assertNotNull(host.screen(), host.find("成绩分数：88分"))
        host.back()
        host.inRow("武术段位考评（初段）", R.id.tv_exam_query)
        assertNotNull(host.screen(), host.find("成绩未公布"))
        host.back()
        host.inRow("武术段位考评（初段）", R.id.tv_exam_download_ticket)
        val end = System.currentTimeMillis() + 20_000   // the picture is written off the main thread, out of the host's sight
        // The test polls in real time, up to 20 seconds, idling the host, until the progress
        // dialog closes.
        while (host.dialog() != null && System.currentTimeMillis() < end) host.idle()
        assertNull(host.dialog())
        assertTrue(toast(), toast().startsWith(RuntimeEnvironment.getApplication().getString(R.string.picture_save_success)))
        // The text after the first line of the toast is taken as the saved picture's path. The
        // check requires that file to be non-empty.
        assertTrue(File(toast().substringAfter("\n")).length() > 0)
        host.apply { back(); tap("我的活动"); tap("青少年武术交流赛") }
        assertEquals("已报名", host.text("tv_commit_now"))
        // In the read-only detail of a completed activity, the address choice is disabled.
        assertFalse(host.box("市体育馆A馆").isEnabled)
        host.apply { back(); back(); tap("我的相册") }
        assertTrue((host.find("rv_mine_album") as RecyclerView).adapter!!.itemCount >= 1)
        assertNotNull(host.find("iv_album"))
    }
}
