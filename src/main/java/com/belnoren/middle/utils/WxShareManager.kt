/*
 * Shares a web page link to a chat or to the timeline through a single app-wide WeChat API
 * instance. The instance comes from the lazy singleton. Its IWXAPI is created and registered the
 * first time getWxApi is called, so callers do not need to initialise it. share checks that WeChat
 * is installed, builds a webpage message with the launcher icon as its thumbnail and sends it.
 */
package com.belnoren.middle.utils

import android.content.Context
import android.graphics.BitmapFactory
import com.belnoren.FeatApplication
import com.belnoren.R
import com.belnoren.middle.extensions.toast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WxShareManager {
    private var mWxApi: IWXAPI? = null

    companion object {
        private const val TAG = "WxShareManager::"
        private const val WX_APPID = "YOUR_WX_APP_ID"
        /**
         * Kotlin's default lazy is synchronized, so one WxShareManager is created even with
         * concurrent first access.
         */
        val instance: WxShareManager by lazy { WxShareManager() }
    }

    private fun init() {
        mWxApi = WXAPIFactory.createWXAPI(FeatApplication.getInstance(), WX_APPID, false);
        mWxApi!!.registerApp(WX_APPID)
    }

    fun getWxApi(): IWXAPI {
        // The check-then-init is not synchronized, so concurrent first calls may each create and
        // register an API object.
        if (mWxApi == null) {
            init()
        }
        return mWxApi!!
    }

    /**
     * isCircle true posts to the timeline; false sends to a single chat session.
     */
    fun share(context: Context, isCircle: Boolean, title: String, content: String, url: String) {
        if (!getWxApi().isWXAppInstalled) {
            // Without WeChat installed, the method only shows a toast and sends nothing.
            FeatApplication.getInstance().toast("您还没有安装微信")
            return
        }

        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = content

        // The launcher icon is decoded on each call and used as the message thumbnail.
        val thumb = BitmapFactory.decodeResource(context.resources, R.mipmap.icon_launcher)
        msg.setThumbImage(thumb)
        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg
        req.scene = if (isCircle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        getWxApi().sendReq(req);
    }
}
