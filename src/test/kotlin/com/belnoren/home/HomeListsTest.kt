/*
 * Robolectric tests that drive the Home tab's quick entries through AppHost: the activity and exam
 * lists, the news categories and the news list's paging. Each test starts from home(), taps an
 * entry, then checks the list's adapter count or looks for rows, and uses opens() to visit a
 * detail screen and come back. The paging test saves the backend's last recorded call before a
 * final pull and compares it afterwards, so a request sent past the last page would show up as a
 * changed value.
 */
package com.belnoren.home

import androidx.recyclerview.widget.RecyclerView
import com.belnoren.stub.driver.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeListsTest {

    /**
     * Counts the adapter's items, not the rows on screen, so rows scrolled out of view are counted
     * too; it throws if the view is not a RecyclerView or has no adapter.
     */
    private fun AppHost.count(list: String) = (find(list) as RecyclerView).adapter!!.itemCount

    @Test
    fun activityAndExamListsOpenTheirDetails() {
        val host = home()
        host.tap("iv_quick_activity")
        assertEquals(3, host.count("rv_activity_item"))
        assertNotNull(host.scroll("rv_activity_item", "武术夏令营"))
        // The exam title's absence shows that the activity list holds only activities.
        assertNull(host.find("青少年武术等级考试"))
        host.opens("太极拳公开课", "ActivityDetailFragment", "rv_activity_item")
        // opens() has already come back to the list; iv_back leaves the list for Home so that the
        // exam entry can be tapped next.
        host.tap("iv_back")
        host.tap("iv_quick_exam")
        assertEquals(3, host.count("rv_exam_item"))
        assertNull(host.find("武术夏令营"))
        host.opens("青少年武术等级考试", "ExamDetailFragment", "rv_exam_item")
        host.tap("iv_back")
        assertTrue(host.top().contains("HomeFragment"))
    }

    @Test
    fun newsByCategoryOpensTheNewsPage() {
        val host = home()
        host.tap("iv_quick_news")
        for (tab in listOf("赛事资讯", "行业动态", "武术百科")) assertNotNull(tab, host.find(tab))
        assertTrue(host.tap("市武术协会公布年度赛程"))
        assertTrue(host.top().contains("BaseWebViewFragment"))
        assertTrue(pageHtml(host).contains("这是资讯《市武术协会公布年度赛程》的正文"))
        host.back()
        host.tap("行业动态")
        // Switching category loads a new list; the clock is advanced before the lookup so that the
        // answer has arrived.
        host.advance(1000)
        assertNotNull(host.find("武术培训机构规范化管理意见发布"))
    }

    /** A list loads its next page on a pull up, until totalPage; then it asks no more. */
    @Test
    fun pagingStopsAtTotalPage() {
        val host = home()
        host.tap("iv_quick_news")   // the first category has 12 news, 10 a page
        assertEquals(10, host.count("rv_news_item"))
        host.pull(more = true)
        // The second page holds 12 - 10 = 2 items, so one pull up brings the count to 12 and
        // reaches the last page.
        assertEquals(12, host.count("rv_news_item"))
        assertNotNull(host.scroll("rv_news_item", "国际武术邀请赛落幕"))
        // Any request made by the next pull would replace this value, so finding it unchanged
        // proves that no third page was asked for.
        val lastCall = AppHost.backend.lastCall()
        host.pull(more = true)
        assertEquals(12, host.count("rv_news_item"))
        assertEquals("no call past the last page", lastCall, AppHost.backend.lastCall())
    }
}
