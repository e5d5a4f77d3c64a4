/*
 * Displays one free-course order as a row and opens that course's detail page when tapped. Touch
 * feedback and the click handler are set up once, after inflation. setData keeps the order for the
 * click handler and fills the cover image, title, progress bar and percent label.
 */
package com.belnoren.study.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.activity.CourseDetailActivity
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.mine.bean.OrderBean

class StudyFreeItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
): ConstraintLayout(context, attrs, defStyleAttr) {

    private var mOrderBean: OrderBean? = null

    /**
     * This runs after the XML children are inflated, so the views that setData looks up already
     * exist.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {
        handleTouchDefault()
        setOnClickListener {
            // A click is ignored when there is no order or its goodsId is null or empty, which is
            // what makes the !! on the next line hold.
            if (mOrderBean?.goodsId.isNullOrEmpty()) return@setOnClickListener
            CourseDetailActivity.startActivity(context, mOrderBean!!.goodsId)
        }
    }

    fun setData(orderBean: OrderBean?) {
        mOrderBean = orderBean
        // A null order clears the stored order, which disables clicks, but leaves the last shown
        // values on screen.
        orderBean?.let {
            Glide.with(this).load(it.orderDetailVO.picUrl)
                .placeholder(R.drawable.shape_public_place_holder_bg)
                .into(findViewById<ImageView>(R.id.iv_study_icon))
            findViewById<TextView>(R.id.tv_study_title).text = it.orderDetailVO.name
            findViewById<ProgressBar>(R.id.pb_study).progress = it.orderDetailVO.viewPercent
            // For example, a viewPercent of 40 shows "40%" next to the bar filled to 40.
            findViewById<TextView>(R.id.tv_study_progress).text = "${it.orderDetailVO.viewPercent}%"
        }
    }

}
