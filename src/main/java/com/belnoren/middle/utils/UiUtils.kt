/*
 * Reads the system status bar height in pixels from the platform "status_bar_height" dimension.
 */
package com.belnoren.middle.utils

import android.content.res.Resources

class UiUtils {
    companion object {
        fun getStatusBarHeight(): Int {
            val resource = Resources.getSystem()
            // getIdentifier returns 0 when the name does not exist, and looking up id 0 then
            // throws.
            val resourceId = resource.getIdentifier("status_bar_height", "dimen", "android")
            return resource.getDimensionPixelOffset(resourceId)
        }
    }

}
