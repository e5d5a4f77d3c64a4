/*
 * Shows an exam using the same card layout and ids as the activity item. setData binds the bean,
 * and refreshView sets the status label from the enrollment window. A tap opens
 * ExamDetailFragment's screen with the bean's id. Unlike the activity card, the tap here is
 * guarded by a non-empty id rather than a non-null bean. The cover also gets a placeholder while
 * it loads, and null input is ignored without logging.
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
import com.belnoren.mine.fragment.ExamDetailFragment
import com.weizi.powanimator.PowAnimator

class ExamItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Written only by setData and read by the click listener, so a tap before any bind sees null.
     */
    private var mData: ActivityBean? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    companion object {
        private const val TAG = "ExamItemView::"
    }

    private fun initView() {
        setOnClickListener {
            // The id is logged on every tap, including taps that do not navigate.
            log("initView: ${mData?.id}", TAG)
            // The check is true when the bean is missing, the id is null or the id is an empty
            // string. Passing it means mData is non-null when the !! below runs.
            if (!mData?.id.isNullOrEmpty()) {
                startActivity(ExamDetailFragment()) {
                    it.putExtra("id", mData!!.id)
                }
            }
        }
        // Passes a scale of 1F to the touch animator, which ActivityItemView does not set.
        PowAnimator.useAt(this).touch().setScale(1F).handleTouchOf(this)
    }

    private fun refreshView(activityData: ActivityBean) {
        val status =
            TimeUtils.getExamStatus(activityData.enterStartTime, activityData.enterEndTime)
        // The empty else branch makes any status other than these three leave the label as it was.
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
            else -> {}
        }
    }


    fun setData(activityData: ActivityBean?) {
        if (activityData != null) {
            mData = activityData
            // The placeholder drawable is shown in the image view until Glide finishes loading the
            // cover.
            Glide.with(this).load(activityData.activityCover)
                .placeholder(R.drawable.shape_public_place_holder_bg)
                .into(findViewById<ImageView>(R.id.iv_activity_item_icon))
            findViewById<TextView>(R.id.tv_activity_item_title).text = activityData.activityName
            findViewById<TextView>(R.id.tv_activity_item_date).text = TimeUtils.getExamShowTime(
                activityData.activityStartTime,
                activityData.activityEndTime
            )
            findViewById<TextView>(R.id.tv_activity_item_apply_num).text =
                "${activityData.orderCount ?: 0}人报名"
            refreshView(activityData)
        }
    }
}
