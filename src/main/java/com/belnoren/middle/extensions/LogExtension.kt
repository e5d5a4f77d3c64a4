/*
 * Writes debug lines and skips null or empty messages, either through android.util.Log with the
 * tag or through Logger with the tag folded into the text.
 */
package com.belnoren.middle.extensions

import android.util.Log
import com.orhanobut.logger.Logger

fun String?.log(tag: String) {
    if (!this.isNullOrEmpty()) {
        Log.d(tag, this)
    }
}

fun String?.logW(tag: String) {
    if (!this.isNullOrEmpty()) {
        Logger.d("Feat-$tag, $this")
    }
}

@JvmName("logOf") fun log(msg: String?, tag: String) = msg.log(tag)

@JvmName("logWOf") fun logW(msg: String?, tag: String) = msg.logW(tag)
