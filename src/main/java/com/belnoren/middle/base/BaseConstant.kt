/*
 * Groups compile-time string constants for the server, share and agreement addresses, plus one
 * mutable flag, all reached statically through the companion object.
 */
package com.belnoren.middle.base

class BaseConstant {

    companion object {

        const val BASE_URL = "https://app.example:8888/"

        const val WX_APP_ID = "YOUR_WX_APP_ID"

        const val SHARE_URL = "http://www.app.example/#/information/"

        const val SHARE_COURSE_URL = "http://www.app.example/#/classList/"

        const val SHARE_EXAM_URL = "http://www.app.example/#/activity/exam/"
        const val SHARE_ACTIVITY_URL = "http://www.app.example/#/activity/act/"

        const val SERVICE_NUM = "000-00000000"

        const val URL_YH = "https://app.example/user.html"
        const val URL_YS = "https://app.example/law.html"

        /**
         * The only var here: one process-wide value that any code can change and that every reader
         * then sees.
         */
        var FORCE_CLOSE = false

        const val FRAGMENT_NAME = "fragmentName"
    }
}
