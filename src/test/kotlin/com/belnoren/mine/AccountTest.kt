/*
 * Robolectric tests of the mine tab's account pages: password reset by SMS code, nickname and
 * avatar edits, real-name verification, the settings page, account deletion and logout with a
 * rejected token. Most tests start from loggedIn(), which agrees to the terms, closes the update
 * prompt, logs in with a fresh phone by code and opens the mine tab. Assertions read the stored
 * user through UserManager or UserLocalRepository and the right-hand text of PublicForm rows, so
 * each check covers both what is saved and what is shown.
 */
package com.belnoren.mine

import com.belnoren.freshPhone
import com.belnoren.loginWithCode
import com.belnoren.main.MainActivity
import com.belnoren.middle.view.PublicForm
import com.belnoren.mine.repository.UserLocalRepository
import com.belnoren.mine.utils.UserManager
import com.belnoren.startAgreed
import com.belnoren.stub.driver.AppHost
import com.belnoren.text
import com.belnoren.toast
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Reads a PublicForm row's right-hand text, where these pages show the current value of a
     * setting.
     */
    private fun AppHost.right(id: String) = (find(id) as PublicForm).getRightText().text.toString()

    /**
     * A fresh phone is used each time so that every test has its own new account in the backend.
     */
    private fun loggedIn(): AppHost = startAgreed().apply { tap("取消"); loginWithCode(freshPhone()); tap("tv_tab_mine") }

    /** Change the password by SMS code from the account page, with the resend countdown. */
    @Test
    fun resetPasswordByCode() {
        val host = loggedIn()
        val phone = UserManager.instance.getUserBean()!!.mobile!!
        host.tap("tv_mine_login_title")
        host.tap("修改密码")
        host.type("et_phone", phone)
        host.tap("tv_vc_code_send")
        // Right after sending, the button shows the countdown; advancing 61,000 ms lets it run out
        // and the label comes back.
        assertEquals("59s", host.text("tv_vc_code_send"))
        host.advance(61_000)
        assertEquals("获取验证码", host.text("tv_vc_code_send"))
        // The stub backend keeps the code it issued for each phone, so the test types the real
        // code instead of a guessed one.
        host.type("et_vc_code", AppHost.backend.lastSmsCode(phone)!!)
        host.type("et_password", "reset12")
        host.tap("tv_commit")
        assertEquals("设置成功", toast())
        // After the password is set, the stored user's skipSetPassword reads 0.
        assertEquals(0, UserManager.instance.getUserBean()!!.skipSetPassword)
    }

    /** An entry needing login is replayed after it; the account page edits the nickname (dialog) and the avatar (picker, upload); the token is kept. */
    @Test
    fun profileNicknameAndAvatar() {
        // Tapping the album entry without a user opens the login; the code login with a new phone
        // then replays that tap, and a first login also pushes the set-password screen, which ends
        // up below the album.
        val host = startAgreed().apply { tap("取消"); tap("tv_tab_mine"); tap("我的相册"); loginWithCode(freshPhone()) }
        assertTrue(host.screen(), host.screen().contains("MineAlbumDetailFragment"))   // replayed after the login
        host.back()
        assertTrue(host.screen(), host.screen().contains("SetPasswordFragment"))   // a first login's, under it
        host.back()
        // The token is kept here so that the check after the avatar upload can show that updating
        // the profile left it unchanged.
        val token = UserManager.instance.getToken()
        host.tap("tv_mine_login_title")
        assertEquals(UserManager.instance.getUserBean()!!.mobile, host.right("pf_account_phone_num"))
        host.tap("昵称")
        host.type("et_content", "小龙")
        host.tap("tv_dialog_confirm")
        assertEquals("小龙", host.right("pf_account_nickname"))
        host.tap("cl_avatar")
        // Picking one image uploads it; the stored headImg then points to the uploaded file's
        // path.
        host.pick(1)
        assertEquals("更新成功", toast())
        val user = UserManager.instance.getUserBean()!!
        assertTrue(user.headImg, user.headImg!!.contains("/files/upload-"))
        assertEquals(token, user.token)
        host.back()
        assertEquals("小龙", host.text("tv_mine_login_title"))
    }

    /** Real-name verification with two ID-card photos. */
    @Test
    fun realNameVerification() {
        val host = loggedIn()
        host.tap("实名认证")
        assertTrue(host.screen(), host.screen().contains("MineIdentityFragment"))
        host.type("et_name", "张三")
        host.type("et_code", "110101200001011234")
        host.tap("cl_pic1")
        host.pick(1)
        // With only the first photo chosen, commit stays disabled, so both photos are required.
        assertFalse(host.find("tv_commit")!!.isEnabled)
        host.tap("cl_pic2")
        host.pick(1)
        host.tap("tv_commit")
        assertEquals("提交成功", toast())
        assertEquals("已验证", host.right("pf_mine_name_identity"))
        assertTrue(UserManager.instance.getUserBean()!!.idCardBackPath!!.contains("/files/upload-"))
        host.tap("实名认证")
        assertEquals("张三", host.text("tv_name_sub_title"))
    }

    /** Version and update check, cache size and clear, agreement, feedback, log out. */
    @Test
    fun settings() {
        val host = loggedIn()
        // Writes 4096 bytes into the cache directory so that the cache size shown before clearing
        // is not zero.
        File(host.activity.cacheDir, "junk.bin").writeBytes(ByteArray(4096))
        host.tap("设置")
        assertEquals("1.0.0", host.right("pf_setting_version"))
        assertNotEquals("0.00KB", host.right("pf_setting_clear_cache"))
        host.tap("清除缓存")
        // A real sleep followed by idle() gives the clearing and the size refresh time to finish
        // before the label is read.
        Thread.sleep(800)
        host.idle()
        assertEquals("0.00KB", host.right("pf_setting_clear_cache"))
        host.tap("当前版本")
        // The installed 1.0.0 is below the server's 1.1.0, so the manual check opens the update
        // prompt; back closes it.
        assertTrue(host.screen(), host.screen().contains("发现新版本 v1.1.0"))
        host.back()
        host.tap("用户协议")
        assertTrue(host.screen(), host.screen().contains("BaseWebViewFragment"))
        host.back()
        host.tap("意见反馈")
        host.type("et_content", "希望增加夜间模式")
        host.tap("tv_right_content")
        assertEquals("反馈成功", toast())
        host.tap("tv_log_out")
        assertFalse(UserManager.instance.hasLogin())
        assertTrue(host.screen(), host.activity is MainActivity)
        assertEquals("未登录", host.text("tv_mine_login_title"))
    }

    /** Deleting the account after the confirmation. */
    @Test
    fun deleteAccount() {
        val host = loggedIn()
        host.tap("设置")
        host.tap("注销账号")
        host.tap("确认")
        assertEquals("注销成功", toast())
        assertFalse(UserManager.instance.hasLogin())
        assertTrue(host.screen(), host.activity is MainActivity)
    }

    /** A refused logout (the token no longer valid: 401) keeps Settings open with the server's message and forces a new login. */
    @Test
    fun logoutWithAStaleToken() {
        val host = loggedIn()
        host.tap("设置")
        // The stored token is replaced while Settings is open, so the logout request is the call
        // that gets rejected.
        UserLocalRepository().run { saveUserBean(getUserBean()!!.copy(token = "stale")) }
        host.tap("tv_log_out")
        assertEquals("token失效，请重新登录", toast())
        assertFalse(UserManager.instance.hasLogin())
        assertTrue(host.screen(), host.screen().contains("LoginFragment"))
        // Going back from the forced login returns to Settings, not to the main screen.
        host.back()
        assertTrue(host.screen(), host.screen().contains("SettingFragment"))
    }
}
