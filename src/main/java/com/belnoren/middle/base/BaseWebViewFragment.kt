/*
 * Shows HTML content in a WebView, taking its source from the host activity's intent extras.
 * Inline HTML data wins, then a URL, then a news id whose detail is fetched through the
 * activity-scoped HomeViewModel. Whenever HTML is loaded, checkLoadData scans its links and, for
 * mp4 or pdf links, shows a floating button that opens the first match in an external app. The
 * title bar can show a share icon whose dialog title prefers the news-title extra, then the
 * fetched detail's title. After a failed fetch, a retry repeats the request.
 */
package com.belnoren.middle.base

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.belnoren.R
import com.belnoren.home.bean.InfoDetailBean
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.extensions.handleTouchScale
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.AlertDialogFactory
import com.belnoren.middle.utils.HtmlUtils
import com.belnoren.middle.utils.ResUtils
import com.belnoren.middle.view.PublicTitleBar

class BaseWebViewFragment : BaseFragment() {

    companion object {

        const val PARAM_TITLE = "param_title"

        const val PARAM_URL = "param_url"

        const val PARAM_NEWS_ID = "param_news_id"

        const val PARAM_NEWS_TITLE = "param_news_title"

        const val PARAM_SHOW_SHARE = "param_show_share"

        const val PARAM_DATA = "param_data"

        private const val TAG = "BaseWebViewFragment::"

        /**
         * Passes only the URL extra, so the page has no title and the share icon stays hidden.
         */
        fun startActivity(context: Context, url: String) {
            context.startActivity(BaseWebViewFragment()) {
                it.putExtra(PARAM_URL, url)
            }
        }
    }

    private var mTitle: String? = null
    private var mUrl: String? = null
    private var mNewsId: String? = null
    private var mNewsTitle: String? = null
    private var mInfoBean: InfoDetailBean? = null
    /**
     * Scoped to the activity, so other fragments of the same activity share this instance; it is
     * lazy and built on the first requestData.
     */
    private val mViewModel by lazy {
        ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }
    /**
     * Uses requireView, so it must run only once the fragment's view exists.
     */
    private fun initWebView() {
        requireView().findViewById<WebView>(R.id.web_view).settings.apply {
            javaScriptEnabled = true
            setSupportZoom(false)
            builtInZoomControls = true
            blockNetworkImage = false
            allowFileAccess = false
            saveFormData = false
            domStorageEnabled = true
        }
        requireView().findViewById<WebView>(R.id.web_view)?.webViewClient = object : WebViewClient() {
            // Runs after every page load, including inline HTML, and injects script that plays the
            // first video element; Kotlin-side exceptions, such as requireView throwing once the
            // view is gone, are only logged.
            override fun onPageFinished(view: WebView?, url: String?) {
                try {
                    // start playing the first video on the page
                    requireView().findViewById<WebView>(R.id.web_view)?.loadUrl("javascript:(function() { var videos = document.getElementsByTagName('video'); videos[0].play();})()")
                } catch (e: Exception) {
                    Log.d(TAG, "onPageFinished: $e")
                }
            }
        }
        requireView().findViewById<WebView>(R.id.web_view).webChromeClient = WebChromeClient()
    }

    override fun initView() {
        super.initView()
        initWebView()
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setBackOnClickListener {
            finish()
        }
    }

    override fun initData() {
        super.initData()
        // Every extra is read from the host activity's intent, not from fragment arguments.
        val data = activity?.intent?.getStringExtra(PARAM_DATA)
        mTitle = activity?.intent?.getStringExtra(PARAM_TITLE)
        mUrl = activity?.intent?.getStringExtra(PARAM_URL)
        mNewsId = activity?.intent?.getStringExtra(PARAM_NEWS_ID)
        mNewsTitle = activity?.intent?.getStringExtra(PARAM_NEWS_TITLE)
        val showShare = activity?.intent?.getBooleanExtra(PARAM_SHOW_SHARE, false) ?: false
        log("initData: title: $mTitle, url: $mUrl, data: $data", TAG)
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setTitle(mTitle)
        // With none of the three sources present the screen closes at once; for example, an intent
        // carrying only a title finishes here.
        if (mUrl.isNullOrEmpty() && data.isNullOrEmpty() && mNewsId.isNullOrEmpty()) {
            finish()
            return
        }
        // The share extra defaults to false, so the icon is removed unless the caller asks for it.
        if (!showShare) {
            requireView().findViewById<PublicTitleBar>(R.id.title_bar).setRightIcon(null)
        } else {
            requireView().findViewById<PublicTitleBar>(R.id.title_bar).setRightIcon(R.mipmap.icon_title_share)
            requireView().findViewById<PublicTitleBar>(R.id.title_bar).setRightClickListener {
                onShareClick()
            }
        }
        // Sources are chosen by priority, data then URL then news id; an intent with both data and
        // a URL ignores the URL.
        if (!data.isNullOrEmpty()) {
            requireView().findViewById<WebView>(R.id.web_view).clearCache(true)
            requireView().findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
            checkLoadData(data)
        } else {
            if (!mUrl.isNullOrEmpty()) {
                requireView().findViewById<WebView>(R.id.web_view).loadUrl(mUrl!!)
            } else {
                if (mNewsId.isNullOrEmpty()) {
                    return
                } else {
                    requestData()
                }
            }
        }
    }
    private fun onShareClick() {
        AlertDialogFactory.createShareBottomSheetDialog(requireActivity(), getTitle(), "", "${BaseConstant.SHARE_URL}$mNewsId")
    }
    /**
     * Falls back from the news-title extra to the fetched detail's title, then to a fixed string,
     * so every branch yields a non-empty value and the later !! cannot fail.
     */
    private fun getTitle(): String {
        val infoTitle = mInfoBean?.infoTitle
        val title = when {
            !mNewsTitle.isNullOrEmpty() -> mNewsTitle
            !infoTitle.isNullOrEmpty() -> infoTitle
            else -> "行武"
        }
        Log.d(TAG, "getTitle: mNewsTitle: $mNewsTitle, infoTitle: $infoTitle, title: $title")
        return title!!
    }
    private fun requestData() {
        // Re-reads the id from the intent, so a retry after onRetryClick uses the same id.
        val newsId = activity?.intent?.getStringExtra(PARAM_NEWS_ID)
        if (newsId.isNullOrEmpty()) {
            return
        }
        showLoading()
        mViewModel.getInfoDetail(newsId, {
            log("requestData: $it", TAG)
            mInfoBean = it
            showContent()
            requireView().findViewById<WebView>(R.id.web_view).clearCache(true)
            requireView().findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, it.introduction, "text/html", "utf-8", null)
            checkLoadData(it.introduction)
            // Replaces the title bar text with the fetched title only when no title extra was
            // passed.
            val title = activity?.intent?.getStringExtra(PARAM_TITLE)
            if (title.isNullOrEmpty()) {
                requireView().findViewById<PublicTitleBar>(R.id.title_bar).setTitle(it.infoTitle)
            }
        }, {
            // On failure, shows a network-error toast and the error state, from which onRetryClick
            // calls this method again.
            log("requestData: ", TAG)
            activity.toast(ResUtils.getString(R.string.public_net_error))
            showError()
        })
    }
    private fun checkLoadData(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // Matching is a plain substring test, so "clip.mp4?t=1" counts as a video. With a video
        // source "a.mp4" and a link "b.pdf", the button opens "a.mp4".
        val src = HtmlUtils.getSrc(data)
        val href = HtmlUtils.getHref(data)
        val mp4Urls = src?.filter {
            it.contains(".mp4") //是否是mp4
        }
        val pdfUrls = href?.filter {
            it.contains(".pdf") //是否是pdf
        }
        Log.d(TAG, "checkLoadData: src: $mp4Urls")
        // The button is hidden when neither list has entries, so it never appears for pages
        // without such links.
        if (mp4Urls.isNullOrEmpty() && pdfUrls.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(R.id.float_button)?.visibility = View.GONE
            return
        }
        activity.toast("可点击右下角按钮使用浏览器打开~")
        requireView().findViewById<ImageView>(R.id.float_button)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.float_button)?.handleTouchScale()
        // open the first video, otherwise the first pdf, in an external app
        requireView().findViewById<ImageView>(R.id.float_button).setOnClickListener {
            // Prefers the first video; the pdf branch is reached only when the video list is
            // empty, and the earlier check then guarantees that the pdf list has an entry.
            val uri = if (!mp4Urls.isNullOrEmpty()) {
                Uri.parse(mp4Urls[0])
            } else {
                Uri.parse(pdfUrls!![0])
            }
            try {
                // When no installed app handles the URI, the exception is logged and the tap does
                // nothing.
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                Log.d(TAG, "float_button: $e")
            }
        }
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_base_web_view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }
}
