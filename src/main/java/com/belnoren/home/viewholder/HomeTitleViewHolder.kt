/*
 * Binds the section header rows of the home list. The HomeGroupType decides the header text and
 * which fragment a tap on the header opens through the startActivity extension. Course and
 * activity headers set their text here; news and exam headers keep the text already in
 * tv_best_title.
 */
package com.belnoren.home.viewholder

import android.view.View
import android.widget.TextView
import com.belnoren.R
import com.belnoren.course.fragment.CourseFragment
import com.belnoren.home.bean.HomeGroupData
import com.belnoren.home.bean.HomeGroupType
import com.belnoren.home.fragment.ActivityItemFragment
import com.belnoren.home.fragment.ExamItemFragment
import com.belnoren.home.fragment.NewsFragment
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.startActivity

class HomeTitleViewHolder(itemView: View) : HomeBaseViewHolder(itemView) {

    /**
     * Looked up once per holder and reused on every bind.
     */
    private val mTitle = itemView.findViewById<TextView>(R.id.tv_best_title)

    override fun bindData(position: Int, data: HomeGroupData) {
        super.bindData(position, data)
        // Each handled branch sets the click listener and touch feedback anew because a recycled
        // holder may be reused for a different header type.
        when (data.type) {
            HomeGroupType.TITLE_COURSE -> {
                mTitle.text = "精品课程"
                itemView.setOnClickListener {
                    // A new fragment instance is created on each tap, not at bind time.
                    itemView.startActivity(CourseFragment())
                }
                itemView.handleTouchDefault()
            }
            HomeGroupType.TITLE_ACTIVITY -> {
                mTitle.text = "热门活动"
                itemView.setOnClickListener {
                    itemView.startActivity(ActivityItemFragment())
                }
                itemView.handleTouchDefault()
            }
            HomeGroupType.TITLE_NEWS -> {
                itemView.setOnClickListener {
                    itemView.startActivity(NewsFragment())
                }
                itemView.handleTouchDefault()
            }
            HomeGroupType.TITLE_EXAM -> {
                itemView.setOnClickListener {
                    itemView.startActivity(ExamItemFragment())
                }
                itemView.handleTouchDefault()
            }
            else -> {}
        }
    }
}
