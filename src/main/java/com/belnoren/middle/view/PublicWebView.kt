/*
 * A WebView set up at construction with JavaScript, DOM storage and file access enabled and zoom
 * disabled. loadData clears the cache, renders an HTML string and returns the first src entry that
 * contains "pdf". It returns an empty string when there is none. The view destroys itself when
 * detached from the window.
 */
package com.belnoren.middle.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import com.belnoren.middle.utils.HtmlUtils

class PublicWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : WebView(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "PublicWebView::"
    }


    init {
        initView()
    }

    private fun initView() {
        settings.apply {
            javaScriptEnabled = true
            // 设置是否支持缩放
            setSupportZoom(false)
            // 是否应阻止加载图像资源(图片）
            blockNetworkImage = false
            //是否启用文件访问,如果设置成true,可以访问文件中的图片资源
            allowFileAccess = true
            // 开启了DOM存储属性
            domStorageEnabled = true
        }
    }

    fun loadData(data: String?): String {
        // Clears the cache, including files on disk, before every load.
        clearCache(true)

        if (data.isNullOrEmpty()) {
            // Null or empty input shows a placeholder page instead of a blank one.
            loadDataWithBaseURL(null, "暂无", "text/html", "utf-8", null)
        } else {
            loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
        }
        return checkLoadData(data)
    }

    private fun checkLoadData(data: String?): String {
        if (data.isNullOrEmpty()) return ""
        // Keeps only the src entries that contain "pdf". Example: entries a.png, doc.pdf and b.pdf
        // return "doc.pdf". A null result or no match returns "".
        val src = HtmlUtils.getSrc(data)?.filter {
            it.contains("pdf")
        }
        Log.d(TAG, "checkLoadData: src: $src")
        if (src.isNullOrEmpty()) return ""
        return src[0]
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Once the view is detached, this instance must not be loaded or attached again.
        destroy()
    }
}
