/*
 * Copies each key and value from the map into this Intent as string extras.
 */
package com.belnoren.middle.utils

import android.content.Intent

fun Intent.putParams(params: HashMap<String, String>) {
    params.forEach {
        putExtra(it.key, it.value)
    }
}
