/*
 * Exposes the shared GsonManager instance as a Gson-returning function.
 */
package com.belnoren.course.viewmodel

import com.belnoren.net.GsonManager
import com.google.gson.Gson

internal object GsonProvider : () -> Gson {
    override fun invoke(): Gson = GsonManager.instance
}
