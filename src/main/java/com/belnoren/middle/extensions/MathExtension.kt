/*
 * Converts nullable strings and ints to non-null values and falls back to a default on null, empty
 * or unparseable input.
 */
package com.belnoren.middle.extensions

/**
 * Malformed or out-of-range text such as "12a" or "2147483648" makes toInt throw, so the default
 * is returned.
 */
fun String?.toIntSafe(defaultValue: Int = 0): Int {
    if (this.isNullOrEmpty()) {
        return defaultValue
    }
    return try {
        this.toInt()
    } catch (e: Exception) {
        defaultValue
    }
}

fun String?.toLongSafe(defaultValue: Long = 0): Long {
    if (this.isNullOrEmpty()) {
        return defaultValue
    }
    return try {
        this.toLong()
    } catch (e: Exception) {
        defaultValue
    }
}

/**
 * An empty string also yields the default, not only null.
 */
fun String?.getSafe(default: String = "") : String {
    if (this.isNullOrEmpty()) {
        return default
    }
    return this
}

fun Int?.getSafe(defaultValue: Int = 0) : Int {
    if (this == null) {
        return defaultValue
    }
    return this
}

@JvmName("toIntSafeOf") fun toIntSafe(value: String?, defaultValue: Int = 0): Int = value.toIntSafe(defaultValue)

@JvmName("toLongSafeOf") fun toLongSafe(value: String?, defaultValue: Long = 0): Long = value.toLongSafe(defaultValue)
