package com.belnoren.middle.utils

import com.belnoren.FeatApplication

class ResUtils {

    companion object {
        /**
         * Pixel size, rounded; any non-zero dimension yields at least 1 px.
         */
        fun getDimens(id: Int): Int {
            return FeatApplication.instance.resources.getDimensionPixelSize(id)
        }

        fun getColor(resId: Int): Int {
            return FeatApplication.instance.resources.getColor(resId)
        }

        fun getString(resId: Int): String {
            return FeatApplication.instance.resources.getString(resId)
        }
    }
}
