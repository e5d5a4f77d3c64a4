package com.belnoren.home

import androidx.recyclerview.widget.RecyclerView
import com.belnoren.home.bean.CourseBean
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.loginWithPassword
import com.belnoren.startAgreed
import com.belnoren.stub.driver.AppHost
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app on its Home tab, the update prompt closed. */
internal fun home(): AppHost = startAgreed().apply { tap("取消") }

/** The screen's first line: the activity and its fragments. */
internal fun AppHost.top(): String = screen().lineSequence().first()

/** Opens a screen by tapping, checks it, and goes back. */
internal fun AppHost.opens(target: String, screenName: String, list: String? = null) {
    assertTrue(target, if (list == null) tap(target) else scroll(list, target)?.let { tap(target) } == true)
    assertTrue("$target -> ${top()}", top().contains(screenName))
    back()
}

@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {

    @Test
    fun feedShowsEverySectionRefreshesAndIsCached() {
        val host = home()
        assertTrue(host.top().contains("HomeFragment"))
        for (text in listOf("iv_banner", "活动报名", "精品课程", "少年长拳入门", "热门活动", "青少年武术交流赛",
                "考试资讯", "武术段位考评（初段）", "新闻资讯", "全国武术套路锦标赛开幕")) {
            assertNotNull(text, host.scroll("rv_home", text))
        }
        // a pull to refresh asks again and keeps the answer for the next start
        val mmkv = MMKV.defaultMMKV()
        mmkv.removeValueForKey("home_all_data")
        host.pull()
        assertTrue(mmkv.decodeString("home_all_data")!!.contains("少年长拳入门"))
        // the next start shows the kept feed before any answer
        mmkv.encode("home_all_data", mmkv.decodeString("home_all_data")!!.replace("少年长拳入门", "上次的课程"))
        val rows = HomeViewModel().mHomeGroupData.value!!
        assertTrue(rows.any { (it.itemData as? CourseBean)?.name == "上次的课程" })
    }

    @Test
    fun feedOpensItsScreens() {
        var host = home()
        // the community entry shows once a start has read the setting (it may answer after the feed's first rows)
        if (host.find("iv_quick_community") == null) host = AppHost().launch().apply { tap("取消") }
        host.opens("少年长拳入门", "LoginFragment", "rv_home")   // a course needs a user
        (host.find("rv_home") as RecyclerView).scrollToPosition(0)
        host.idle()
        // so does the community: the tap opens the login and goes on once logged in
        assertTrue(host.tap("iv_quick_community"))
        assertTrue(host.top().contains("LoginFragment"))
        host.loginWithPassword()
        host.advance(500)
        assertTrue(host.top(), host.top().contains("CommunityFragment"))
        host.back()
        host.opens("iv_quick_activity", "ActivityItemFragment")
        host.opens("iv_quick_exam", "ExamItemFragment")
        host.opens("iv_quick_news", "NewsFragment")
        host.opens("精品课程", "CourseFragment", "rv_home")
        host.opens("热门活动", "ActivityItemFragment", "rv_home")
        host.opens("考试资讯", "ExamItemFragment", "rv_home")
        host.opens("少年长拳入门", "CourseDetailActivity", "rv_home")
        host.opens("青少年武术交流赛", "ActivityDetailFragment", "rv_home")
        host.opens("武术段位考评（初段）", "ExamDetailFragment", "rv_home")
        host.opens("全国武术套路锦标赛开幕", "BaseWebViewFragment", "rv_home")
    }

    /** A banner opens the course (1), activity (2), exam (3) or news page (5) its showType names. */
    @Test
    fun bannerJumpsByShowType() {
        val host = home()
        host.loginWithPassword()   // the course page needs a user
        val expected = listOf("CourseDetailActivity", "ActivityDetailFragment", "ExamDetailFragment", "BaseWebViewFragment")
        for ((i, screenName) in expected.withIndex()) {
            host.tap("iv_banner")   // the page shown
            assertTrue("banner $i -> ${host.top()}", host.top().contains(screenName))
            if (i == 3) assertEquals("<h3>全国武术套路锦标赛开幕</h3>", pageHtml(host).substringBefore("<p>"))
            host.back()
            repeat(6) { if (host.bannerPage() != i + 1) host.advance(1000) }   // the banner turns every 5 s
        }
    }

    /** The banner's page inside the window. */
    private fun AppHost.bannerPage(): Int {
        val image = find("iv_banner")!!
        val pages = generateSequence(image.parent) { it.parent }.first { it is RecyclerView } as RecyclerView
        return pages.findContainingViewHolder(image)!!.bindingAdapterPosition
    }
}

/** The HTML the news page's web view shows. */
internal fun pageHtml(host: AppHost): String =
    shadowOf(host.find("web_view") as android.webkit.WebView).lastLoadDataWithBaseURL.data
