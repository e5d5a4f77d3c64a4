/*
 * The host's part for running the app here (stand-in for a phone): starts the backend stand-in, points the app at it,
 * starts the app from its launcher under Robolectric, follows the activities it starts, and lets a person (RunApp) or a
 * test tap, type, go back and read the screen. It does the host's part and no more.
 */
package com.belnoren.stub.driver

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.belnoren.net.ApiManager
import com.belnoren.stub.backend.BackendServer
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class AppHost {
    companion object {
        /** One backend stand-in per JVM, started before the app's first request. */
        val backend: BackendServer by lazy {
            BackendServer.start(0).also { System.setProperty("belnoren.baseUrl", it.baseUrl()) }
        }

        /** The app run last in this JVM: closed before the next one starts, so its screens leave the event bus. */
        private var last: AppHost? = null
    }

    private val stack = ArrayList<ActivityController<out Activity>>()

    val activity: Activity get() = stack.last().get()

    /** Starts the app the way a launcher does: the manifest's MAIN/LAUNCHER activity. */
    fun launch(): AppHost {
        last?.stack?.asReversed()?.forEach { runCatching { it.pause().stop().destroy() } }
        last = this
        backend
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(launcher)
        idle()
        return this
    }

    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.lastOrNull()?.pause()
        stack.add(Robolectric.buildActivity(cls, intent).setup())
    }

    /** Lets the app run until its main thread is idle and the backend has answered every call. */
    fun idle(maxMillis: Long = 10_000) {
        val end = System.currentTimeMillis() + maxMillis
        var quietSince = 0L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val moved = follow()
            val busy = moved || backend.inFlight() > 0 || appCalls() > 0 || appWork() || !shadowOf(Looper.getMainLooper()).isIdle
            if (busy) quietSince = 0L else if (quietSince == 0L) quietSince = System.currentTimeMillis()
            if (quietSince != 0L && System.currentTimeMillis() - quietSince > 300 &&
                System.currentTimeMillis() - backend.lastAnswerMillis() > 300) return
            Thread.sleep(20)
        }
    }

    /** The app's coroutines at work on Dispatchers.IO/Default, e.g. a call not yet handed to the HTTP client. */
    private fun appWork(): Boolean = Thread.getAllStackTraces().keys.any {
        it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE
    }

    /** The app's HTTP calls under way, read from the client that ApiManager built. */
    private fun appCalls(): Int = runCatching {
        val f = ApiManager::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        ((f.get(ApiManager.instance) as Retrofit).callFactory() as OkHttpClient).dispatcher.runningCallsCount()
    }.getOrDefault(0)

    /** Lets the app's clock run on (timers, countdowns, periodic uploads), then idles. */
    fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        idle()
    }

    /** The last started activity that can't run here (a device's screen such as the camera's). */
    var unanswered: Intent? = null

    /** Gives the app the result that the activity that can't run here would give (e.g. a scanned text). */
    fun answer(data: Intent, resultCode: Int = Activity.RESULT_OK) {
        shadowOf(activity).receiveResult(unanswered!!, resultCode, data)
        unanswered = null
        idle()
    }

    /** New activities become the screen; finished ones return to the one below. */
    private fun follow(): Boolean {
        var moved = false
        while (true) {
            val app = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            val next = app ?: stack.asReversed().firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity } ?: break
            if (next.component == null) continue   // dialer, share sheet, …: nothing here answers
            try {
                start(next); moved = true
            } catch (e: Throwable) {   // e.g. the scanner, which needs a camera: answer() plays its part
                stack.lastOrNull()?.resume()
                unanswered = next
                println("(${next.component!!.shortClassName} can't run here: ${e.javaClass.simpleName}; it can be answered)")
            }
        }
        while (stack.size > 0 && stack.last().get().isFinishing) {
            stack.removeAt(stack.size - 1).pause().stop().destroy(); moved = true
            stack.lastOrNull()?.resume()
        }
        return moved
    }

    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /** The windows on top of the current activity (dialogs, pop-ups), topmost first, then the activity's own. */
    private fun roots(): List<View> {
        if (stack.isEmpty()) return emptyList()
        val global = Class.forName("android.view.WindowManagerGlobal")
        val all = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        val decor = activity.window.decorView
        // a dialog shown while the activity starts is added before the activity's own window: own them by context
        val above = all.filterIsInstance<View>().filter { v -> v !== decor && v.isShown &&
            generateSequence(v.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity } }
        return above.reversed() + decor
    }

    fun idName(v: View): String? =
        if (v.id == View.NO_ID || v.id == 0) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun visible(v: View): Boolean {
        var p: View? = v
        while (p != null) { if (p.visibility != View.VISIBLE) return false; p = p.parent as? View }
        return true
    }

    fun views(root: View? = roots().firstOrNull()): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        root?.let { walk(it) }
        return out
    }

    /** A visible view by id name or by its shown text, in the top window first. */
    fun find(target: String): View? {
        for (root in roots()) {
            val all = views(root)
            (all.firstOrNull { idName(it) == target } ?: all.firstOrNull { it is TextView && it.text?.toString() == target }
                ?: all.firstOrNull { it is TextView && it.text?.toString()?.contains(target) == true })?.let { return it }
        }
        return null
    }

    fun tap(target: String): Boolean {
        var v: View? = find(target) ?: return false
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: find(target))!!.performClick()
        idle()
        return true
    }

    fun type(target: String, text: String): Boolean {
        val v = find(target) as? TextView ?: return false
        if (v is EditText) { v.requestFocus(); v.setText(""); v.append(text) } else v.text = text
        idle()
        return true
    }

    fun back() {
        val d = dialog()
        if (d != null) d.onBackPressed() else activity.onBackPressed()   // as the system does: the activity's own handling first
        idle()
    }

    private fun fragments(a: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(f: Fragment) {
            if (!f.isVisible) return
            out.add(f.javaClass.simpleName)
            f.childFragmentManager.fragments.forEach { walk(it) }
        }
        (a as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach { walk(it) }
        return out
    }

    /** The screen as text: the activity and its fragments, then the visible views top to bottom. */
    fun screen(): String {
        if (stack.isEmpty()) return "(the app has closed)"
        val sb = StringBuilder("== ${activity.javaClass.simpleName} ${fragments(activity)}\n")
        roots().dropLast(1).forEach { sb.append("-- window above --\n"); dump(it, sb) }
        if (roots().size > 1) sb.append("-- under it --\n")
        dump(activity.window.decorView, sb)
        return sb.toString()
    }

    private fun dump(root: View, sb: StringBuilder) {
        val rows = views(root).filter { visible(it) }.mapNotNull { v ->
            val id = idName(v)
            val text = (v as? TextView)?.let { if (it.text.isNullOrEmpty()) it.hint?.let { h -> "($h)" } else it.text }?.toString()
            if (id == null && text.isNullOrEmpty()) null else {
                val loc = IntArray(2); v.getLocationOnScreen(loc)
                Triple(loc[1], loc[0], "  ${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"${it.replace("\n", " ")}\"" } ?: ""}")
            }
        }
        rows.sortedWith(compareBy({ it.first }, { it.second })).forEach { sb.append(it.third).append('\n') }
    }
}
