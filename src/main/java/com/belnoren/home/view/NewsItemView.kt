/*
 * A list row that shows one news entry and opens it in the web-view screen when tapped. setData
 * stores the bean and fills the image, title, source and date views. The click listener and
 * touch-scale animation are attached in onFinishInflate, so they exist only when the view is
 * inflated from a layout.
 */
package com.belnoren.home.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.bean.NewsBean
import com.belnoren.middle.base.BaseWebViewFragment
import com.belnoren.middle.extensions.TimeUtils
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toLongSafe
import com.weizi.powanimator.PowAnimator

class NewsItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private var mNewsBean: NewsBean? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {
        // An entry with a non-empty introduction passes that text as the page data, together with
        // titles and the share flag. Otherwise only the id is passed. A tap before setData does
        // nothing because mNewsBean is still null.
        setOnClickListener {
            mNewsBean?.let {
                if (!it.introduction.isNullOrEmpty()) {
                    startActivity(this@NewsItemView, BaseWebViewFragment()) {
                        it.putExtra("param_title", "资讯详情")
                        it.putExtra("param_news_title", mNewsBean!!.infoTitle.orEmpty())
                        it.putExtra("param_data", mNewsBean!!.introduction)
                        it.putExtra("param_news_id", mNewsBean!!.id)
                        it.putExtra("param_show_share", true)
                    }
                } else {
                    startActivity(this@NewsItemView, BaseWebViewFragment()) {
                        it.putExtra("param_news_id", mNewsBean!!.id)
                    }
                }
            }
        }
        PowAnimator.useAt(this).touch().setScale(1f).handleTouchOf(this)
    }

    fun setData(newsBean: NewsBean?) {
        // A null bean is ignored, so the row keeps whatever it showed before.
        newsBean ?: return
        mNewsBean = newsBean
        Glide.with(this)
            .load(newsBean.picUrl)
            .into(findViewById<ImageView>(R.id.iv_news_icon))
        findViewById<TextView>(R.id.tv_news_item_title).text = newsBean.infoTitle
        findViewById<TextView>(R.id.tv_news_item_source).text = newsBean.sourceInfo
        // 0L is handed to toLongSafe as its fallback for a publishTime that will not parse.
        findViewById<TextView>(R.id.tv_news_item_date).text =
            TimeUtils.getDefaultFormat().format(newsBean.publishTime.toLongSafe(0L))
    }

}
