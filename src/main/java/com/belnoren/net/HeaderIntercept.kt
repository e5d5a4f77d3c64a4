/*
 * Rebuilds every outgoing request with authentication and client headers before passing it down
 * the chain. The token comes from UserManager and the channel from RomUtils. App and device
 * details come from DeviceUtils, and any missing value is sent as an empty string.
 */
package com.belnoren.net

import android.util.Log
import com.belnoren.middle.utils.DeviceUtils
import com.belnoren.middle.utils.RomUtils
import com.belnoren.mine.utils.UserManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderIntercept : Interceptor {

    companion object {
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
        requestBuilder.method(originalRequest.method, originalRequest.body)
        // 获取到当前 token 值
        val token = UserManager.instance.getToken() ?: ""
        // A blank ROM name becomes "other", so the channel header is never empty.
        val channel = if (RomUtils.getName().isEmpty()) ("other") else RomUtils.getName()
        Log.i("janedoe::", "intercept: channel: $channel")
        // addHeader appends rather than replaces, so a request that already carries token or
        // channel sends both values; a null token goes out empty.
        requestBuilder.addHeader("token", token)
        requestBuilder.addHeader("channel", channel)
        addClientHeader(requestBuilder)
        return chain.proceed(requestBuilder.build())
    }

    private fun addClientHeader(builder: Request.Builder) {
        builder.addHeader("version", DeviceUtils.getAppVersionName() ?: "")
        builder.addHeader("platform", "Android")
        builder.addHeader("device", DeviceUtils.getDeviceModel() ?: "")
        // Epoch milliseconds as a decimal string, read as the request passes through this
        // interceptor.
        builder.addHeader("time", System.currentTimeMillis().toString())
        builder.addHeader("androidVersionCode", "${DeviceUtils.getAppVersionCode() ?: ""}")
        builder.addHeader("androidSysVersion", DeviceUtils.getSystemVersion() ?: "")
    }

}
