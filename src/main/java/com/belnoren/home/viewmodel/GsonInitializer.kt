/*
 * Returns GsonManager.instance on every call, acting as a Gson supplier function.
 */
package com.belnoren.home.viewmodel

import com.belnoren.net.GsonManager
import com.google.gson.Gson

internal object GsonInitializer : () -> Gson {
    override fun invoke() = GsonManager.instance
}
