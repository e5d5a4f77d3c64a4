/*
 * Reads each response body without consuming it and posts a LogoutEvent on the default EventBus
 * when the JSON envelope reports code 401. Otherwise the response passes through unchanged.
 */
package com.belnoren.net

import com.belnoren.middle.extensions.log
import com.belnoren.mine.event.LogoutEvent
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.EventBus

class ResponseIntercept : Interceptor {

    companion object {
        private const val TAG = "ResponseIntercept::"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response: Response = chain.proceed(chain.request())
        val src = response.body?.source()
        src?.run {
            request(Long.MAX_VALUE) // Buffer the entire body.
            val buffer = this.buffer
            var charSet: Charset = StandardCharsets.UTF_8
            val contentType = response.body!!.contentType()
            // The charset comes from Content-Type and falls back to UTF-8 when the header or its
            // charset parameter is absent.
            contentType?.let { charSet = it.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8 }
            // Reading a clone leaves the source buffer intact, so Retrofit's converters and the
            // logger still receive the full body.
            val bodyString = buffer.clone().readString(charSet)
            try {
                val baseResponse = GsonManager.instance.fromJson(bodyString, BaseResponse::class.java)
                // Gson yields null for an empty body, which this check skips; non-JSON bodies
                // throw and are only logged below.
                if (baseResponse != null && baseResponse.code == 401) {
                    EventBus.getDefault().post(LogoutEvent(true))
                }
            } catch (e: java.lang.Exception) {
                log("intercept: ${e.message}", TAG)
            }
        }
        return response
    }

}
