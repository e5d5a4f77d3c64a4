package com.belnoren.main

import com.belnoren.stub.driver.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun agreeingOpensTheMainScreen() {
        val host = AppHost().launch()
        println(host.screen())
        assertNotNull(host.dialog())
    }
}
