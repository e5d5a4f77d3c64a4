/*
 * Maps an ExamStatus to its detail-screen background and text color, and turns a numeric content
 * type plus an id into a screen launch. The background lookup returns a drawable resource id,
 * while the color lookup returns an already resolved color, so callers need different setters for
 * each. Types 2, 3 and 5 go through the Context.startActivity extension, which reads only the
 * fragment's class name and lets a lambda fill the Intent.
 */
package com.belnoren.middle.extensions

import android.content.Context
import android.content.Intent
import com.belnoren.R
import com.belnoren.home.activity.CourseDetailActivity
import com.belnoren.home.bean.ExamStatus
import com.belnoren.middle.base.BaseWebViewFragment
import com.belnoren.middle.utils.ResUtils
import com.belnoren.mine.fragment.ActivityDetailFragment
import com.belnoren.mine.fragment.ExamDetailFragment

class CommonUtils {
    companion object {
        /**
         * The when has no else branch, so adding a constant to ExamStatus stops these functions
         * compiling until each one handles it.
         */
        fun getExamDetailStatusBg(status: ExamStatus): Int {
            return when (status) {
                ExamStatus.OVER -> {
                    R.drawable.shape_detail_over_bg
                }
                ExamStatus.IN_PROGRESS -> {
                    R.drawable.shape_detail_in_progress_bg
                }
                ExamStatus.NOT_START -> {
                    R.drawable.shape_detail_not_start_bg
                }
            }
        }

        fun getExamDetailStatusTextColor(status: ExamStatus): Int {
            return when (status) {
                ExamStatus.OVER -> {
                    ResUtils.getColor(R.color.public_sub_text_color)
                }
                ExamStatus.IN_PROGRESS -> {
                    ResUtils.getColor(R.color.public_primary_color)
                }
                ExamStatus.NOT_START -> {
                    ResUtils.getColor(R.color.public_button_selected_color)
                }
            }
        }

        /**
         * A null context returns without launching, and any type other than 1, 2, 3 or 5 matches
         * no branch and does nothing. newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires
         * when the context is not an Activity.
         */
        fun commonJump(context: Context?, type: Int, id: String, newTask: Boolean = false) {
            if (context == null) return
            if (type == 1) {
                CourseDetailActivity.startActivity(context, id, newTask)
            } else if (type == 2) {
                context.startActivity(ActivityDetailFragment()) {
                    it.putExtra("id", id)
                    if (newTask) {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
            } else if (type == 3) {
                context.startActivity(ExamDetailFragment() ) {
                    it.putExtra("id", id)
                    if (newTask) {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
            } else if (type == 5) {
                // News pages receive the id under the news-id key, with sharing turned on and a
                // fixed title.
                context.startActivity(BaseWebViewFragment()) {
                    it.putExtra(BaseWebViewFragment.PARAM_NEWS_ID, id)
                    it.putExtra(BaseWebViewFragment.PARAM_SHOW_SHARE, true)
                    it.putExtra(BaseWebViewFragment.PARAM_TITLE, "资讯详情")
                    if (newTask) {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
            }
        }
    }
}
