package com.belnoren.net

import com.belnoren.middle.extensions.log
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Sends the lines of HttpLoggingInterceptor to the app's log.
 */
class HttpLogger : HttpLoggingInterceptor.Logger {

    companion object {
        private const val TAG = "HttpLogger::"
    }

    override fun log(message: String) {
        message.log(TAG)
    }
}
