/*
 * Robolectric tests of the app's start and session handling: the agreement prompt and the "agree"
 * flag in MMKV, the main screen's four tabs, the update prompt checked against the backend's
 * update record, token expiry, logout, and sign-in by scanned code. Several tests write MMKV keys,
 * the stored user or the package's version code before calling AppHost().launch(), so this state
 * must be in place before the launch that reads it. Tab checks go through shownTab(), which
 * expects MainFragment to keep one child fragment visible at a time.
 */
package com.belnoren.main

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.belnoren.course.fragment.CourseFragment
import com.belnoren.home.fragment.HomeFragment
import com.belnoren.loginWithPassword
import com.belnoren.main.fragment.MainFragment
import com.belnoren.mine.bean.UserBean
import com.belnoren.mine.fragment.LoginFragment
import com.belnoren.mine.fragment.MineFragment
import com.belnoren.mine.repository.UserLocalRepository
import com.belnoren.mine.utils.UserManager
import com.belnoren.startAgreed
import com.belnoren.study.fragment.StudyFragment
import com.belnoren.stub.driver.AppHost
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Defaults to false, so a start with nothing stored reads as not agreed.
     */
    private fun agreed() = MMKV.defaultMMKV().decodeBool("agree", false)

    /** The backend's update record, as the app's own GET reads it. */
    private fun updateRecord() = JsonParser.parseString(
        URL(AppHost.backend.baseUrl() + "wx-api/updateapp/wxappupdate/info").readText()
    ).asJsonObject["result"].asJsonObject

    /**
     * Finds the single MainFragment and then its single child fragment that is not hidden;
     * single() throws on zero or on several matches, so the check also confirms that exactly one
     * tab is visible.
     */
    private fun AppHost.shownTab() = (activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<MainFragment>().single().childFragmentManager.fragments.single { !it.isHidden }

    @Test
    fun agreeingOpensTheMainScreenWithFourTabs() {
        val host = AppHost().launch()
        assertFalse(agreed())
        assertTrue(host.tap("tv_yes"))
        assertTrue(agreed())
        assertTrue(host.activity is MainActivity)
        val home = host.shownTab()
        assertTrue(home is HomeFragment)
        host.tap("取消")
        host.loginWithPassword()   // the study and mine tabs ask for a user
        // The list ends with the home tab, so the loop finishes back on the first tab and the
        // check below can compare instances.
        listOf("tv_tab_course" to CourseFragment::class.java, "tv_tab_study" to StudyFragment::class.java,
            "tv_tab_mine" to MineFragment::class.java, "tv_tab_home" to HomeFragment::class.java).forEach { (tab, cls) ->
            assertTrue(host.tap(tab))
            assertEquals(cls, host.shownTab().javaClass)
        }
        // the home tab came back shown, not made again
        assertSame(home, host.shownTab())
    }

    @Test
    fun decliningClosesAndAnAgreedStartGoesStraightOn() {
        val host = AppHost().launch()
        assertTrue(host.tap("tv_no"))
        // Declining closes the app and leaves the flag unset, so the prompt would come up again.
        assertEquals("(the app has closed)", host.screen())
        assertFalse(agreed())

        // Storing the flag before the launch makes the new start skip the prompt and open
        // MainActivity directly.
        MMKV.defaultMMKV().encode("agree", true)
        val again = AppHost().launch()
        assertTrue(again.activity is MainActivity)
        assertNull(again.find("tv_yes"))
    }

    @Test
    fun startPromptsTheUpdateWithItsLogAndSize() {
        // The record is read before the start, so every value asserted on the prompt comes from
        // the same backend answer.
        val record = updateRecord()
        val host = startAgreed()
        val shown = host.screen()
        assertTrue(shown, shown.contains(record["newVersion"].asString))
        assertTrue(shown, shown.contains(record["updateLog"].asString.lines().first()))
        // The size appears as targetSize with "M" appended.
        assertTrue(shown, shown.contains(record["targetSize"].asString + "M"))
        // isConstraint 0: the prompt may be closed, and the closed version is remembered
        assertEquals(0, record["isConstraint"].asInt)
        assertTrue(host.tap("取消"))
        assertNull(host.dialog())
        // The -1 default makes the check fail if no code was stored when the prompt was closed.
        assertEquals(record["versionCode"].asInt, MMKV.defaultMMKV().decodeInt("last_close_code", -1))
        // the next start at the same server version prompts no more
        assertNull(AppHost().launch().dialog())
    }

    @Test
    fun noUpdatePromptWhenTheAppIsAtTheServersVersion() {
        // Setting the installed versionCode to the server's makes the app count itself up to date,
        // so there is no prompt at start and the manual check in Settings only shows a toast.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode =
            updateRecord()["versionCode"].asLong
        MMKV.defaultMMKV().encode("agree", true)
        val host = AppHost().launch()
        assertTrue(host.activity is MainActivity)
        assertNull(host.dialog())
        host.tap("tv_tab_mine")
        host.tap("设置")
        host.tap("当前版本")
        assertEquals("当前已经是最新版本了", ShadowToast.getTextOfLatestToast())
        assertNull(host.dialog())
    }

    @Test
    fun aStaleTokenLogsOutAndOpensTheLoginOnce() {
        MMKV.defaultMMKV().encode("agree", true)
        // Stores a user whose token the backend rejects, so the first authenticated call from the
        // mine tab clears the login and opens the login screen.
        UserLocalRepository().saveUserBean(UserBean(token = "stale-token", userId = 1, username = "武小白"))
        val host = AppHost().launch()
        host.tap("取消")
        host.tap("tv_tab_mine")
        assertFalse(UserManager.instance.hasLogin())
        val login = (host.activity as FragmentActivity).supportFragmentManager.fragments
        assertTrue(login.toString(), login.any { it is LoginFragment })
        // Going back from the login leaves MainActivity in place rather than closing the app.
        host.back()
        assertTrue(host.screen(), host.activity is MainActivity)
        host.tap("tv_tab_study")   // its two calls answer 401 before the login screen is up: one login screen
        host.loginWithPassword()
        assertTrue(host.screen(), host.activity is MainActivity)
    }

    @Test
    fun loggingOutInSettingsOpensNoLogin() {
        val host = startAgreed()
        host.tap("取消")
        // Logs in with a second account's credentials instead of the default ones.
        host.loginWithPassword("13800000002", "654321")
        host.tap("tv_tab_mine")
        host.tap("设置")
        assertTrue(host.tap("tv_log_out"))
        assertFalse(UserManager.instance.hasLogin())
        assertTrue(host.screen(), host.activity is MainActivity)
    }

    @Test
    fun aScannedCodeSignsIn() {
        val host = startAgreed()
        host.tap("取消")
        host.loginWithPassword()
        host.tap("tv_tab_study")
        // The sign-in count is read before the scan, so the later check is relative to whatever
        // the backend already holds.
        val signs = (host.find("tv_total_sign") as TextView).text.toString().toInt()
        host.tap("tv_tab_home")
        host.tap("iv_scan")
        // The scanned text is JSON naming an activityId, which the app treats as a sign-in code.
        assertTrue(host.scan("{\"activityId\":\"1\"}"))
        assertEquals("签到成功！", ShadowToast.getTextOfLatestToast())
        // shown again (onHiddenChanged), the study tab reads the new count
        host.tap("tv_tab_study")
        assertEquals((signs + 1).toString(), (host.find("tv_total_sign") as TextView).text.toString())
    }

    @Test
    fun aScannedTextThatIsNoCodeIsIgnored() {
        val host = startAgreed()
        host.tap("取消")
        // The toast count taken before the scan is compared afterwards, so any toast raised by the
        // non-code text would fail the test.
        val toasts = ShadowToast.shownToastCount()
        host.tap("iv_scan")
        assertTrue(host.scan("https://example.com/not-a-sign-in-code"))
        assertTrue(host.activity is MainActivity)
        assertEquals(toasts, ShadowToast.shownToastCount())
    }
}
