/*
 * Tests the search screen that opens from Home's search bar: hot words that fill the field and
 * list matching courses, and the search history's order, cap, persistence and clearing. search()
 * types a word and submits it. history() reads the history list's rows in adapter order, so
 * assertions compare the exact sequence shown.
 */
package com.belnoren.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.loginWithPassword
import com.belnoren.stub.driver.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeSearchTest {

    /**
     * Returns an empty list when the history section is missing; otherwise it takes the first
     * RecyclerView inside it and reads its direct children, sorted by adapter position rather than
     * child order, so that only bound rows are read and they come out in list order.
     */
    private fun AppHost.history(): List<String> {
        val view = find("search_word_history") ?: return emptyList()
        val rv = views(view).first { it is RecyclerView } as RecyclerView
        return views(rv).filter { it.parent === rv }.sortedBy { rv.getChildAdapterPosition(it) }
            .map { (it as TextView).text.toString() }
    }

    private fun AppHost.search(word: String) {
        type("et_search", word)
        tap("tv_search")
    }

    @Test
    fun hotWordSearchShowsCoursesThatOpen() {
        val host = home()
        host.loginWithPassword()   // the course page needs a user
        host.tap("view_home_search_bg")
        assertTrue(host.top().contains("SearchFragment"))
        assertNotNull(host.find("搜索发现"))
        // A first visit with no searches yet shows the hot words but no history header.
        assertNull(host.find("搜索历史"))
        host.tap("太极")
        assertEquals("太极", (host.find("et_search") as TextView).text.toString())
        assertNotNull(host.find("二十四式太极拳"))
        assertNull(host.find("少年长拳入门"))
        host.opens("陈式太极精讲", "CourseDetailActivity")
        // The field is emptied so that the history list shows again, now holding only the hot word
        // that was tapped.
        host.type("et_search", "")
        assertEquals(listOf("太极"), host.history())
    }

    /** History: newest first, a repeated word moves to the front, at most 10, kept, cleared by the delete icon. */
    @Test
    fun historyOrderCapAndClear() {
        val host = home()
        host.tap("view_home_search_bg")
        for (i in 1..11) host.search("w$i")
        // Submitting a word that is already in the history moves it to the front instead of adding
        // it again.
        host.search("w5")
        host.type("et_search", "")
        // Eleven searches give w11 down to w1, newest first; the cap of 10 drops w1; w5 then moves
        // to the front, which leaves w5, w11…w6, w4, w3, w2.
        val expected = listOf("w5", "w11", "w10", "w9", "w8", "w7", "w6", "w4", "w3", "w2")
        assertEquals(expected, host.history())
        host.tap("iv_search_back")
        host.tap("view_home_search_bg")
        // Leaving and reopening the screen shows the same list, so the history is stored and not
        // held only by the screen.
        assertEquals(expected, host.history())
        host.tap("iv_search_delete")
        assertNull(host.find("搜索历史"))
        host.tap("iv_search_back")
        host.tap("view_home_search_bg")
        // The history is still absent after reopening, so the delete icon also cleared the stored
        // history.
        assertNull(host.find("搜索历史"))
    }
}
