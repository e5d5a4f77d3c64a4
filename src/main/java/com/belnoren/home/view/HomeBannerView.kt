/*
 * Drives the home-page image carousel. setData converts the BannerBean list into BannerData pages
 * and hands them to the CustomBanner. It also passes a creator that inflates each page and binds
 * its image and click, then starts auto-turning. initView is empty, and a null list is ignored so
 * the banner keeps its current pages.
 */
package com.belnoren.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.bean.BannerBean
import com.belnoren.home.bean.BannerData
import com.belnoren.lib_banner.CustomBanner
import com.belnoren.middle.extensions.CommonUtils
import com.belnoren.middle.extensions.handleTouchScale
import com.belnoren.middle.extensions.log

class HomeBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {
    }

    companion object {
        private const val TAG = "HomeBannerView::"
    }

    fun setData(bannerBean: List<BannerBean>?) {
        log("setData: ${bannerBean}", TAG)
        if (bannerBean == null) {
            return
        }
        findViewById<CustomBanner>(R.id.banner).setPages(object : CustomBanner.ViewCreator<BannerData> {
            override fun createView(context: Context, position: Int): View {
                // Inflating with a null parent returns a detached view, so layout_ attributes on
                // the item's root are not applied here.
                return LayoutInflater.from(context)
                    .inflate(R.layout.layout_banner_item, null)
            }

            override fun updateUI(context: Context, view: View, position: Int, data: BannerData) {
                val imageView = view.findViewById<ImageView>(R.id.iv_banner)
                // The touch-scale effect goes on the whole page view, while the click goes only on
                // the image. Both are attached again each time updateUI runs for a page.
                view.handleTouchScale()
                imageView.setOnClickListener {
                    // Uses the banner view's own context rather than the context passed to
                    // updateUI. showType and id are handed to commonJump to choose the
                    // destination.
                    CommonUtils.commonJump(this@HomeBannerView.context, data.showType, data.id)

                }
                Glide.with(context).load(data.url).into(imageView)
            }
        },BannerData.convert(bannerBean))
        // Turning starts only after pages are set. Every non-null setData call replaces the pages
        // and calls startTurning again.
        findViewById<CustomBanner>(R.id.banner).startTurning(5000)

    }
}
