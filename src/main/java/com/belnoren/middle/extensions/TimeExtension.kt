/*
 * Turns a string of epoch milliseconds into relative-age text, or into an empty string for null,
 * unparseable or non-positive input.
 */
package com.belnoren.middle.extensions

import java.util.Date

fun String?.parseCommunityTime() : String {
    if (this.isNullOrEmpty()) return ""
    val longTime = this.toLongSafe()
    if (longTime > 0) {
        TimeUtils.getTimeFormatText(Date(longTime))?.let {
            return it
        }
    }
    return ""
}

@JvmName("parseCommunityTimeOf") fun parseCommunityTime(time: String?): String = time.parseCommunityTime()
