/*
 * Shows one activity as a tappable card. setData stores the bean and fills in the cover image,
 * title, date range and sign-up count. It then calls refreshView, which picks the status label and
 * its background from the enrollment window. The click listener set up in onFinishInflate reads
 * the stored bean to open the detail screen. Because initView runs only from onFinishInflate,
 * click and touch handling exist only when the view is inflated from XML, while setData can be
 * called again to rebind.
 */
package com.belnoren.home.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.bean.ActivityBean
import com.belnoren.home.bean.ExamStatus
import com.belnoren.middle.extensions.TimeUtils
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.mine.fragment.ActivityDetailFragment
import com.weizi.powanimator.PowAnimator

class ActivityItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until setData receives a non-null bean, and while it is null a tap does nothing.
     */
    private var mActivityData: ActivityBean?=null

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    companion object {
        private const val TAG = "ActivityItemView::"
    }

    private fun initView() {
        // The same view is both watched for touches and animated, so the press feedback covers the
        // whole card.
        PowAnimator.useAt(this).touch().handleTouchOf(this)
        setOnClickListener {
            //点击后进入详情
            if (mActivityData != null) {
                startActivity(ActivityDetailFragment()) {
                    it.putExtra("id", mActivityData!!.id)
                }
            }
        }
    }

    fun setData(activityData: ActivityBean?) {
        log("setData: ${activityData}", TAG)
        // A null bean returns early and leaves the previous bean, texts and click target in place.
        if (activityData == null){
            return
        }
        mActivityData = activityData
        Glide.with(this).load(activityData.activityCover).into(findViewById<ImageView>(R.id.iv_activity_item_icon))
        findViewById<TextView>(R.id.tv_activity_item_title).text = activityData.activityName
        findViewById<TextView>(R.id.tv_activity_item_date).text = TimeUtils.getExamShowTime(
            activityData.activityStartTime,
            activityData.activityEndTime
        )
        // A missing orderCount is shown as 0, so the text never reads "null".
        findViewById<TextView>(R.id.tv_activity_item_apply_num).text =
            "${activityData.orderCount ?: 0} 人报名"
        refreshView(activityData)
    }

    private fun refreshView(activityData: ActivityBean) {
        // The status comes from enterStartTime and enterEndTime, the enrollment window, not from
        // the activity times shown in the date text.
        val status =
            TimeUtils.getExamStatus(activityData.enterStartTime, activityData.enterEndTime)
        // Only these three statuses change the label, and any other result keeps the text and
        // background from the previous bind.
        when (status) {
            ExamStatus.IN_PROGRESS -> {
                findViewById<TextView>(R.id.tv_activity_item_progress).text = "进行中"
                findViewById<TextView>(R.id.tv_activity_item_progress).setBackgroundResource(
                    R.drawable.shape_activity_item_process_bg
                )
            }
            ExamStatus.NOT_START -> {
                findViewById<TextView>(R.id.tv_activity_item_progress).text = "即将开始"
                findViewById<TextView>(R.id.tv_activity_item_progress).setBackgroundResource(
                    R.drawable.shape_activity_item_coming_bg
                )
            }
            ExamStatus.OVER -> {
                findViewById<TextView>(R.id.tv_activity_item_progress).text = "已结束"
                findViewById<TextView>(R.id.tv_activity_item_progress).setBackgroundResource(
                    R.drawable.shape_activity_item_end_bg
                )
            }
        }
    }

}
