/*
 * The start command's driver (stand-in for a phone's screen and fingers): starts the app from its launcher under
 * Robolectric against the backend stand-in and reads a person's lines from standard input:
 * tap <id name or visible text>, type <id name> <text>, back, screen, quit. After each line it prints the screen.
 */
package com.belnoren.stub.driver

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Not a *Test: surefire skips it; RunApp runs it through JUnit, the only way Robolectric starts. */
@RunWith(RobolectricTestRunner::class)
class AppSession {
    @Test
    fun run() {
        val host = AppHost()
        println("backend stand-in: ${AppHost.backend.baseUrl()}")
        host.launch()
        println(host.screen())
        while (true) {
            val line = readLine()?.trim() ?: return
            val words = line.split(" ", limit = 3)
            val ok = when (words[0]) {
                "quit" -> return
                "tap" -> words.size > 1 && host.tap(line.removePrefix("tap ").trim())
                "type" -> words.size > 2 && host.type(words[1], words[2])
                "back" -> { host.back(); true }
                "screen", "" -> { host.idle(); true }
                else -> { println("commands: tap <id or text>, type <id> <text>, back, screen, quit"); continue }
            }
            if (!ok) println("(nothing to ${words[0]} there)")
            println(host.screen())
        }
    }
}

object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore().run(Request.method(AppSession::class.java, "run"))
        result.failures.forEach { System.err.println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}
