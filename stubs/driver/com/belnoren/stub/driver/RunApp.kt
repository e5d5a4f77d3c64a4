/*
 * The start command's driver (stand-in for a phone's screen and fingers): starts the app from its launcher under
 * Robolectric against the backend stand-in, with the app's clock running in real time, and reads a person's lines from
 * standard input (see HELP). After each line it prints the newest toast and the screen, and where Robolectric's native
 * graphics run on this machine it also writes the window as a PNG to <buildDir>/screens/.
 */
package com.belnoren.stub.driver

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Not a *Test: surefire skips it; RunApp runs it through JUnit, the only way Robolectric starts. */
private const val HELP = "commands: tap <id, name or text>[#n], hold <id or text>, type <id> <text or rating>, " +
    "scroll <list id> <text>, pull, more, drag <list id> <position> <position, id or text>, scan <text>, pick <n>, " +
    "wait <ms>, back, screen, quit"

@RunWith(RobolectricTestRunner::class)
class AppSession {
    private var shots = 0

    /** Draws the window (and a dialog over it, centred) into a PNG, when the native graphics are in use. */
    private fun picture(host: AppHost) {
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") return
        val root = runCatching { host.activity.window.decorView }.getOrNull() ?: return
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        host.dialog()?.window?.decorView?.let {
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        val file = File(System.getProperty("buildDir", "target"), "screens/screen-%03d.png".format(++shots))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(picture: $file)")
    }

    @Test
    fun run() {
        val host = AppHost().apply { realTime = true }
        println("backend stand-in: ${AppHost.backend.baseUrl()}")
        fun show() {
            host.newToast()?.let { println("(toast: ${it.replace("\n", " ")})") }
            println(host.screen())
            picture(host)
        }
        host.launch()
        show()
        while (true) {
            val line = readLine()?.trim() ?: return
            val words = line.split(" ", limit = 4)
            val rest = line.substringAfter(' ', "").trim()
            val ok = when (words[0]) {
                "quit" -> return
                "tap" -> rest.isNotEmpty() && host.tap(rest)
                "hold" -> rest.isNotEmpty() && host.hold(rest)
                "type" -> words.size > 2 && host.type(words[1], rest.substringAfter(' '))
                "scroll" -> words.size > 2 && host.scroll(words[1], rest.substringAfter(' ')) != null
                "pull" -> host.pull()
                "more" -> host.pull(more = true)
                "drag" -> words.size > 3 && host.drag(words[1], words[2].toIntOrNull() ?: -1, words[3])
                "scan" -> host.scan(rest)
                "pick" -> host.pick(rest.toIntOrNull() ?: 1).isNotEmpty()
                "wait" -> { host.advance(rest.toLongOrNull() ?: 1000); true }
                "back" -> { host.back(); true }
                "screen", "" -> { host.idle(); true }
                else -> { println(HELP); continue }
            }
            if (!ok) println("(nothing to ${words[0]} there)")
            show()
        }
    }
}

object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        // Robolectric's native graphics ship for some systems only; where they do, the screens are also drawn
        val os = System.getProperty("os.name").lowercase().let { if (it.startsWith("mac")) "mac" else if (it.startsWith("win")) "windows" else "linux" }
        val arch = System.getProperty("os.arch").let { if (it == "amd64") "x86_64" else it }
        if (RunApp::class.java.classLoader.getResource("native/$os/$arch/") != null) System.setProperty("robolectric.graphicsMode", "NATIVE")
        val result = JUnitCore().run(Request.method(AppSession::class.java, "run"))
        result.failures.forEach { System.err.println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}
