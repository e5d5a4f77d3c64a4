/*
 * The host's part for running the app here (stand-in for a phone): starts the backend stand-in, points the app at it,
 * starts the app from its launcher under Robolectric, follows the activities it starts, and lets a person (RunApp) or a
 * test do what a phone's screen, fingers, clock, camera and gallery give: tap, hold, type, scroll, pull, drag, go back,
 * let time pass, answer the scanner and the picture picker, allow permissions, and read the screen. It does the host's
 * part and no more.
 */
package com.belnoren.stub.driver

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.EditText
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.net.ApiManager
import com.belnoren.stub.backend.BackendServer
import com.king.zxing.CameraScan
import com.king.zxing.CaptureActivity
import com.luck.picture.lib.PictureBaseActivity
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

class AppHost {
    companion object {
        /** How far one gesture's idle lets the app's clock run on to its timers that fall due. */
        const val STEP_MS = 600L

        /** A frame's time on the app's clock. */
        const val FRAME_MS = 16L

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

    /** Whether the app's clock runs with the wall clock, as a phone's does (the start command); tests move it with advance(). */
    var realTime = false
    private var wallSynced = System.currentTimeMillis()
    private var clockSynced = SystemClock.uptimeMillis()
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Lets the app run until its main thread is idle and the backend has answered every call, and runs the app's timers
     * that fall due within [STEP_MS] of the start (a delayed step such as a replayed tap or a tab jump), the same for
     * every gesture. With [realTime], the clock first catches up with the time that has passed since the last idle.
     */
    fun idle(maxMillis: Long = 10_000) {
        if (realTime) {
            val now = System.currentTimeMillis()
            val behind = now - wallSynced - (SystemClock.uptimeMillis() - clockSynced)
            if (behind > 0) looper.idleFor(Duration.ofMillis(behind))
            wallSynced = now; clockSynced = SystemClock.uptimeMillis()
        }
        val stepEnd = SystemClock.uptimeMillis() + STEP_MS
        val end = System.currentTimeMillis() + maxMillis
        var quietSince = 0L
        var timerRan = 0L
        while (System.currentTimeMillis() < end) {
            looper.idle()
            val moved = follow() || allowPermissions()
            val busy = moved || backend.inFlight() > 0 || appCalls() > 0 || appWork() || !looper.isIdle
            draw()   // what a frame asks for (a pager's next step, a redraw) comes with the next frame
            val now = System.currentTimeMillis()
            if (busy) quietSince = 0L else if (quietSince == 0L) quietSince = now
            if (quietSince != 0L && now - quietSince > 300 && now - backend.lastAnswerMillis() > 300) {
                val next = looper.nextScheduledTaskTime.toMillis()
                if (next != 0L && next <= stepEnd) {   // a timer due within the step runs at once (an animation's frames too)
                    looper.idleFor(Duration.ofMillis(maxOf(next - SystemClock.uptimeMillis(), FRAME_MS)))
                    timerRan = now
                } else if (now - timerRan > 300) return   // and what the last one started has had its time
            }
            Thread.sleep(20)
        }
    }

    private var frame: Bitmap? = null

    /** The screen draws a frame, as a phone's does after each change: what moves on draws (a pager's slide) moves on. */
    private fun draw() {
        for (root in roots().asReversed()) {
            if (root.width <= 0 || root.height <= 0) continue
            val bitmap = frame?.takeIf { it.width >= root.width && it.height >= root.height }
                ?: Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { frame = it }
            root.draw(Canvas(bitmap))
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

    /** What the app last handed to another app (the dialer, a share sheet), which nothing here answers. */
    var outside: Intent? = null

    /** The last started activity that can't run here (a device's screen such as the camera's). */
    var unanswered: Intent? = null

    /** Gives the app the result that the activity that can't run here would give (e.g. a scanned text). */
    fun answer(data: Intent, resultCode: Int = Activity.RESULT_OK) {
        shadowOf(activity).receiveResult(unanswered!!, resultCode, data)
        unanswered = null
        idle()
    }

    /** The scanner, when the app has opened it, reads a code holding the text. */
    fun scan(text: String): Boolean {
        if (unanswered?.component?.className != CaptureActivity::class.java.name) return false
        answer(Intent().putExtra(CameraScan.SCAN_RESULT, text))
        return true
    }

    private val answered = HashSet<ShadowActivity.PermissionsRequest>()

    /** A permission request is answered as a person taps 允许 on the system's dialog. */
    private fun allowPermissions(): Boolean {
        val a = stack.lastOrNull()?.get() ?: return false
        val request = shadowOf(a).lastRequestedPermission ?: return false
        if (!answered.add(request)) return false
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        println("(allowed: ${request.requestedPermissions.joinToString { it.substringAfterLast('.') }})")
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        return true
    }

    /**
     * The picture picker, when the app has opened it, closes with n pictures that a person chose in the gallery (real
     * small PNGs 10, 20, … px wide), compressed as the picker hands them on. Returns their paths, empty if no picker is up.
     */
    fun pick(count: Int): List<String> {
        val picker = activity as? PictureSelectorActivity ?: return emptyList()
        val paths = (1..count).map { i ->
            File.createTempFile("pick", ".png").apply { deleteOnExit(); ImageIO.write(BufferedImage(10 * i, 8, BufferedImage.TYPE_INT_RGB), "png", this) }.path
        }
        val media = paths.map {
            LocalMedia().apply { path = it; realPath = it; compressPath = it; isCompressed = true; mimeType = "image/png" }
        }
        // the picker ends itself as on its confirm: the app's result callback gets them, else a result intent is set
        PictureBaseActivity::class.java.getDeclaredMethod("onResult", List::class.java).apply { isAccessible = true }.invoke(picker, media)
        idle()
        shadowOf(picker).resultIntent?.let { shadowOf(activity).receiveResult(picker.intent, shadowOf(picker).resultCode, it) }
        idle()
        return paths
    }

    private var toastsSeen = 0

    /** The newest toast shown since the last call, if any. */
    fun newToast(): String? {
        val count = ShadowToast.shownToastCount()
        return if (count == toastsSeen) null else ShadowToast.getTextOfLatestToast().also { toastsSeen = count }
    }

    /** New activities become the screen; finished ones return to the one below. */
    private fun follow(): Boolean {
        var moved = false
        while (true) {
            val app = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            val next = app ?: stack.asReversed().firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity } ?: break
            if (next.action == PackageManager.ACTION_REQUEST_PERMISSIONS) continue   // the system's dialog: allowPermissions()
            if (next.component == null) {   // dialer, share sheet, …: nothing here answers
                outside = next
                println("(handed to another app: ${next.action} ${next.data ?: ""})")
                continue
            }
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

    /** A view's id name; a generated id (no package byte) names no resource. */
    fun idName(v: View): String? =
        if (v.id == View.NO_ID || v.id ushr 24 == 0) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    /**
     * A view's name on the screen: its id name, else for a clickable view with no text or a scrolling page the nearest id
     * and the child indexes down to it (layout_top/2).
     */
    fun name(v: View): String? = idName(v) ?: if (!(v.isClickable || v is ScrollView || v is NestedScrollView) ||
        (v is TextView && !v.text.isNullOrEmpty())) null else {
        val path = ArrayList<Int>()
        var child = v
        var parent = v.parent as? ViewGroup
        while (parent != null && idName(child) == null) { path.add(0, parent.indexOfChild(child)); child = parent; parent = parent.parent as? ViewGroup }
        idName(child)?.let { id -> path.joinToString("/", "$id/") }
    }

    private fun visible(v: View): Boolean {
        var p: View? = v
        while (p != null) { if (p.visibility != View.VISIBLE) return false; p = p.parent as? View }
        return true
    }

    /** Whether any part of the view is inside the window (not scrolled away, not on another page of a pager). */
    private fun onScreen(v: View) = v.getGlobalVisibleRect(Rect())

    /** The views of a window, those shown only unless [all]. */
    fun views(root: View? = roots().firstOrNull(), all: Boolean = false): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (!all && v.visibility != View.VISIBLE) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        root?.let { walk(it) }
        return out
    }

    /**
     * A visible view by id name, name or its shown text, in the top window first, those inside the window before those
     * outside it; "text#2" is the second match, in screen order.
     */
    fun find(target: String): View? {
        val numbered = Regex("^(.+)#(\\d+)$").find(target)?.groupValues
        val key = numbered?.get(1) ?: target
        val nth = numbered?.get(2)?.toInt() ?: 1
        for (root in roots()) {
            val all = views(root)
            val matches = listOf<(View) -> Boolean>({ name(it) == key },
                { it is TextView && it.text?.toString() == key }, { it is TextView && it.text?.toString()?.contains(key) == true })
                .map { test -> all.filter(test) }.firstOrNull { it.isNotEmpty() } ?: continue
            return matches.sortedWith(compareBy({ !onScreen(it) }, { location(it)[1] }, { location(it)[0] })).getOrNull(nth - 1)
        }
        return null
    }

    private fun location(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }

    /** The view that a finger on the centre of the target's shown part lands on: the topmost one that takes it. */
    private fun underFinger(target: View, takes: (View) -> Boolean): View? {
        // a view below the fold of a scrolling page is scrolled to first, as a person does
        if (!onScreen(target) && generateSequence(target.parent) { it.parent }.any { it is ScrollView || it is NestedScrollView }) {
            target.requestRectangleOnScreen(Rect(0, 0, target.width, target.height), true)
            looper.idle()
        }
        val r = Rect()
        if (!target.getGlobalVisibleRect(r)) return generateSequence(target) { it.parent as? View }.firstOrNull(takes)
        val hit = Rect()
        return views(target.rootView).lastOrNull { takes(it) && it.getGlobalVisibleRect(hit) && hit.contains(r.centerX(), r.centerY()) }
    }

    /** A finger's tap on the target: the view under it takes it, and a disabled one does nothing. */
    fun tap(target: String): Boolean = find(target)?.let { tap(it) } ?: false

    fun tap(v: View): Boolean {
        underFinger(v) { it.isClickable }?.let { if (it.isEnabled) it.performClick() }
        idle()
        return true
    }

    /** A finger held on the target: the view under it that takes a long press does its long-press work. */
    fun hold(target: String): Boolean {
        val v = find(target) ?: return false
        underFinger(v) { it.isLongClickable }?.let { if (it.isEnabled) it.performLongClick() }
        idle()
        return true
    }

    /** Types into a text field, or sets a rating bar to the number. */
    fun type(target: String, text: String): Boolean {
        when (val v = find(target)) {
            is RatingBar -> v.rating = text.toFloatOrNull() ?: return false
            is EditText -> { v.requestFocus(); v.setText(""); v.append(text) }
            is TextView -> v.text = text
            else -> return false
        }
        idle()
        return true
    }

    /**
     * Scrolls a list until a view showing the text (or with that id) is laid out, then the list, a scrolling page
     * (ScrollView) and what holds them scroll until the view is inside the window, as far as they go; returns it.
     */
    fun scroll(list: String, text: String): View? {
        val box = find(list) ?: return null
        val rv = box as? RecyclerView
        var i = 0
        while (find(text) == null && rv != null && i < rv.adapter!!.itemCount) {
            rv.scrollToPosition(i++)
            looper.idle()
        }
        val v = find(text) ?: return null
        v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        idle()
        return find(text)
    }

    /** Pulls the list on the screen down to refresh, or up to load more; false when it takes no pull (no more to load). */
    fun pull(more: Boolean = false): Boolean {
        val srl = roots().flatMap { views(it) }.lastOrNull { it is SmartRefreshLayout && onScreen(it) } as? SmartRefreshLayout ?: return false
        val pulled = if (more) srl.autoLoadMore() else srl.autoRefresh()
        advance(3000)
        return pulled
    }

    /**
     * A finger's long press on a list's cell, a slide onto the target (another position of the list, or a view by id
     * or text, shown or not) and a lift, the screen drawing a frame after each move; [over] runs before the lift.
     */
    fun drag(list: String, position: Int, target: String, over: () -> Unit = {}): Boolean {
        val grid = find(list) as? RecyclerView ?: return false
        val cell = grid.findViewHolderForAdapterPosition(position)?.itemView ?: return false
        val toCell = target.toIntOrNull()?.let { grid.findViewHolderForAdapterPosition(it)?.itemView }
        val to = toCell ?: find(target) ?: byIdName(target) ?: return false
        val from = location(cell).let { floatArrayOf(it[0] + cell.width / 2f, it[1] + cell.height / 2f) }
        var dest = from.toList()
        val origin = location(grid)
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, f: Float, wait: Long) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                from[0] + (dest[0] - from[0]) * f - origin[0], from[1] + (dest[1] - from[1]) * f - origin[1], 0))
            draw()
            advance(wait)
        }
        send(MotionEvent.ACTION_DOWN, 0f, 1000)   // held long enough for a long press
        // the finger heads where the target is once the drag has started (a bar shown by the drag has its place only then);
        // onto another cell it lets go a little past its middle, as the list swaps only then
        val past = if (toCell != null) 1.2f else 1f
        dest = location(to).let { floatArrayOf(it[0] + to.width / 2f, it[1] + to.height / 2f) }
            .mapIndexed { i, c -> from[i] + (c - from[i]) * past }
        for (i in 1..8) send(MotionEvent.ACTION_MOVE, i / 8f, 20)
        over()
        send(MotionEvent.ACTION_UP, 1f, 1000)
        return true
    }

    private fun byIdName(target: String): View? = roots().flatMap { views(it, all = true) }.firstOrNull { idName(it) == target }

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
        val rows = views(root).filter { visible(it) && onScreen(it) }.mapNotNull { v ->
            val id = name(v)
            val text = (v as? TextView)?.let { if (it.text.isNullOrEmpty()) it.hint?.let { h -> "($h)" } else it.text }?.toString()
            val state = when {
                v is Checkable -> if (v.isChecked) " [x]" else " [ ]"
                v is RatingBar -> " ${v.rating}/${v.numStars}"
                v is TextView && v.isSelected -> " (selected)"
                else -> ""
            }
            if (id == null && text.isNullOrEmpty() && state.isEmpty()) null else {
                val loc = location(v)
                Triple(loc[1], loc[0], "  ${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"${it.replace("\n", " ")}\"" } ?: ""}$state")
            }
        }
        rows.sortedWith(compareBy({ it.first }, { it.second })).forEach { sb.append(it.third).append('\n') }
    }
}
