/*
 * Binds one course to a card. setData keeps the bean, loads the cover and writes the name, view
 * count, struck-through list price and either the retail price or a free label. A click, wired in
 * onFinishInflate, opens CourseDetailActivity with the stored course's id. Null input is ignored,
 * so the card keeps whatever it last showed.
 */
package com.belnoren.home.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.activity.CourseDetailActivity
import com.belnoren.home.bean.CourseBean
import com.belnoren.middle.extensions.log
import com.weizi.powanimator.PowAnimator

class CourseItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : CardView(context, attrs, defStyleAttr) {

    private var mCourseBean: CourseBean? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    companion object {
        private const val TAG = "CourseItemView::"
    }

    private fun initView() {
        PowAnimator.useAt(this).touch().handleTouchOf(this)
        setOnClickListener {
            // Before the first non-null setData the bean is null, so a tap is ignored.
            mCourseBean?.let {
                CourseDetailActivity.startActivity(context,it.id)
            }
        }
    }

    fun setData(courseBean: CourseBean?) {
        log("setData: ${courseBean}", TAG)
        if (courseBean == null) {
            return
        }
        mCourseBean = courseBean
        Glide.with(this).load(courseBean.coverImg).into(findViewById<ImageView>(R.id.iv_best_item_icon))
        findViewById<TextView>(R.id.tv_best_item_title).text =
            courseBean.name
        findViewById<TextView>(R.id.tv_best_item_view).text =
            courseBean.userBrowseCount.toString() + " 浏览"
        // The strike-through bit is OR-ed into the existing paint flags, so other flags survive.
        // Repeated binds change nothing further, because setting the same bit again has no effect.
        findViewById<TextView>(R.id.tv_best_item_cost_price).paint.flags =
            findViewById<TextView>(R.id.tv_best_item_cost_price).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.tv_best_item_cost_price).text =
            "￥" + courseBean.linePrice
        // Only the value 1 counts as free. Any other value, such as 0, shows priceRetail after the
        // currency sign.
        if (courseBean.isFree == 1) {
            findViewById<TextView>(R.id.tv_best_item_price).text = "免费"
        } else {
            findViewById<TextView>(R.id.tv_best_item_price).text =
                "￥" + courseBean.priceRetail
        }

    }
}
