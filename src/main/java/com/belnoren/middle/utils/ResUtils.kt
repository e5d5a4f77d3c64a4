/*
 * Resource lookups through the FeatApplication singleton's Resources, so the application instance
 * must already exist.
 */
package com.belnoren.middle.utils

import com.belnoren.FeatApplication

class ResUtils {

    companion object {
        /**
         * getDimensionPixelSize rounds to whole pixels and gives at least 1 pixel for a non-zero
         * value.
         */
        fun getDimens(id: Int): Int {
            return FeatApplication.getInstance().resources.getDimensionPixelSize(id)
        }

        fun getColor(resId: Int): Int {
            return FeatApplication.getInstance().resources.getColor(resId)
        }

        fun getString(resId: Int): String {
            return FeatApplication.getInstance().resources.getString(resId)
        }
    }
}
