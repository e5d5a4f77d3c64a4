package com.belnoren

import android.view.ViewGroup
import android.widget.TextView
import android.widget.CheckBox
import com.belnoren.mine.utils.UserManager
import com.belnoren.stub.backend.BackendServer
import com.belnoren.stub.driver.AppHost
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast

fun AppHost.text(id: String) = (find(id) as TextView).text.toString()

fun toast() = ShadowToast.getTextOfLatestToast()

/** Starts the app from its launcher and agrees to the agreement, as a person does on a first start. */
fun startAgreed(): AppHost {
    val host = AppHost().launch()
    assertTrue("agreement dialog", host.tap("tv_yes"))
    return host
}

/** Logs in with a password through the login screen that any screen needing a user opens. */
fun AppHost.loginWithPassword(phone: String = "13800000001", password: String = "123456") {
    if (find("cb_agreement") == null) UserManager.instance.checkLogin(activity)   // else the login screen is already up
    idle()
    tap("tv_right_content")   // switch to the password form
    type("et_phone", phone)
    type("et_password", password)
    tap("cb_agreement")
    tap("tv_login")
    assertTrue("logged in", UserManager.instance.hasLogin())
}

/** A mobile number no user has yet (a first login by SMS code creates its user). */
fun freshPhone(): String = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

/** Logs in with the SMS code the backend sent, through the login screen; a first login's set-password screen is left. */
fun AppHost.loginWithCode(phone: String) {
    if (find("cb_agreement") == null) UserManager.instance.checkLogin(activity)
    idle()
    type("et_phone", phone)
    tap("cb_agreement")
    tap("tv_login")
    type("verify_code_view", AppHost.backend.lastSmsCode(phone)!!)
    if (screen().contains("SetPasswordFragment")) back()
    assertTrue("logged in", UserManager.instance.hasLogin())
}

/** Taps the check box on the row that shows the text (a location, level or project row). */
fun AppHost.tick(text: String) {
    val row = find(text)!!.parent as ViewGroup
    tap((0 until row.childCount).map { row.getChildAt(it) }.first { it is CheckBox })
}

/** A list the backend stand-in's store holds (orders, posts …), read and changed in place. */
fun serverList(name: String): MutableList<JsonObject> = serverField(name)

/** What the backend stand-in's store holds under the name (a list, the follows set …), read and changed in place. */
@Suppress("UNCHECKED_CAST")
fun <T> serverField(name: String): T {
    val store = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(AppHost.backend)
    return store.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(store) as T
}

/** The orders the backend stand-in holds for the logged-in user, oldest first (read from its store). */
fun myServerOrders(): List<JsonObject> =
    serverList("orders").filter { it.get("userId").asInt == UserManager.instance.getUserBean()!!.userId }

