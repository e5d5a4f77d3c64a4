/*
 * Three Robolectric tests drive the app through AppHost: they tap views by id or shown text, type
 * into fields, move the host clock forward and read the screen. Each test starts from
 * startAgreed(). The tests check the effects the app leaves behind: the codes the backend
 * generated, the latest toast, the login state in UserManager and the user record stored in MMKV.
 * In the first two tests a "取消" prompt is dismissed before the Mine tab is opened.
 */
package com.belnoren.mine

import com.belnoren.freshPhone
import com.belnoren.loginWithPassword
import com.belnoren.main.MainActivity
import com.belnoren.mine.utils.UserManager
import com.belnoren.startAgreed
import com.belnoren.stub.driver.AppHost
import com.belnoren.text
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /** SMS code login from the Mine tab; a wrong code shows the server's message; resend; a first login sets a password. */
    @Test
    fun smsCodeLoginFromTheMineTab() {
        val host = startAgreed()
        host.tap("取消")
        val phone = freshPhone()
        host.tap("tv_tab_mine")
        assertEquals("未登录", host.text("tv_mine_login_title"))
        host.tap("tv_mine_login_title")
        host.type("et_phone", phone)
        host.tap("cb_agreement")
        host.tap("tv_login")
        // The backend keeps the last code it generated for each phone, so the test reads the real
        // code without any SMS.
        val code = AppHost.backend.lastSmsCode(phone)!!
        assertTrue(host.screen(), host.screen().contains("VerifyCodeFragment"))
        // This picks a code that cannot be the one sent. A sent code of 483920 makes the test type
        // 000000, and a sent 000000 makes it type 111111.
        host.type("verify_code_view", if (code == "000000") "111111" else "000000")
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.instance.hasLogin())
        // The retry button is tapped only after the host clock has moved 61 seconds, past the
        // resend countdown.
        host.advance(61_000)
        host.tap("tv_verify_retry")   // after the countdown: a new code is sent
        val again = AppHost.backend.lastSmsCode(phone)!!
        assertNotEquals(code, again)
        host.type("verify_code_view", again)
        // The user record is written to MMKV as soon as the code login succeeds, before any
        // password is set.
        assertTrue(MMKV.mmkvWithID("user").decodeString("user_bean")!!.contains(phone))
        assertTrue(host.screen(), host.screen().contains("SetPasswordFragment"))
        host.type("et_password", "first1")
        host.tap("tv_commit")
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        assertEquals(0, UserManager.instance.getUserBean()!!.skipSetPassword)
        // substring(7) of an 11-digit phone keeps its last four digits, so 13800001234 shows
        // "用户1234". This is the name the backend gives a user created by a first code login.
        assertEquals("用户" + phone.substring(7), host.text("tv_mine_login_title"))
    }

    /** The title bar's switch to password login; back abandons the login, so the tapped entry is not replayed. */
    @Test
    fun passwordLoginAndBackAbandons() {
        val host = startAgreed()
        host.tap("取消")
        host.tap("tv_tab_mine")
        // Logged out, this entry leads to the login screen, where tv_right_content switches to
        // password login.
        host.tap("实名认证")
        host.tap("tv_right_content")
        host.tap("tv_forget_password")
        assertTrue(host.screen(), host.screen().contains("ForgetPasswordFragment"))
        host.back()
        host.back()
        assertTrue(host.screen(), host.activity is MainActivity)
        host.tap("tv_mine_login_title")
        host.loginWithPassword("13800000002", "654321")
        host.advance(500)
        // If the abandoned 实名认证 entry were replayed after the login, another screen would be on
        // top, and both this check and the title check would fail.
        assertTrue(host.screen(), host.activity is MainActivity)
        assertEquals("李教练", host.text("tv_mine_login_title"))
    }

    /** Only an 11-digit mainland mobile number lets a code be asked for; a wrong one is refused before any call. */
    @Test
    fun phoneNumberIsCheckedBeforeAnyCall() {
        val host = startAgreed()
        // This opens the login screen directly, with no tab tapped first.
        UserManager.instance.checkLogin(host.activity)
        host.idle()
        host.tap("cb_agreement")
        // The bad numbers are, in order: ten digits, an 11-digit number starting 12, one starting
        // 2, and one ending in a letter.
        for (bad in listOf("1380000000", "12800000001", "23800000001", "1380000000a")) {
            host.type("et_phone", bad)
            assertFalse(bad, host.find("tv_login")!!.isEnabled)
        }
        host.type("et_phone", "13800000001")
        assertTrue(host.find("tv_login")!!.isEnabled)
        host.tap("tv_right_content")
        host.tap("tv_forget_password")
        // The forgot-password screen refuses the number only when send is tapped. Its send button
        // is not disabled.
        host.type("et_phone", "12800000001")
        host.tap("tv_vc_code_send")
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        // The backend's own check accepts any 11-digit number starting with 1, so it would accept
        // 12800000001. A null here therefore shows that the app refused the number before making
        // any call.
        assertNull(AppHost.backend.lastSmsCode("12800000001"))
    }
}
