/*
 * Shows a course's introduction as text rendered from HTML. setData keeps a course that arrives
 * before the view exists, and initView applies it. newInstance stores the given id in the
 * arguments under PARAM_ID.
 */
package com.belnoren.course.fragment

import android.os.Bundle
import android.text.Html
import com.belnoren.R
import com.belnoren.home.bean.CourseDetailBean
import com.belnoren.middle.base.BaseFragment
import kotlinx.android.synthetic.main.layout_course_detial_summary.*

class CourseSummaryFragment : BaseFragment() {
    companion object {

        private const val TAG = "CourseSummaryFragment::"
        private const val PARAM_ID = "id"

        fun newInstance(id: String): CourseSummaryFragment {
            return CourseSummaryFragment().apply {
                arguments = Bundle().also { bundle -> bundle.putString(PARAM_ID, id) }
            }
        }
    }


    // The course that arrived before this page's view existed; initView shows it.
    private var mPendingData: CourseDetailBean? = null

    override fun initView() {
        super.initView()
        setData(mPendingData)
    }

    fun setData(data: CourseDetailBean?) {
        if (data == null) return
        // A missing or empty introduction is ignored, so any text shown earlier stays.
        if (data.introduction.isNullOrEmpty()) return
        mPendingData = data
        if (view == null) return
        // Html.fromHtml turns the introduction's markup into styled text.
        tv_content.text = Html.fromHtml(data.introduction)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_course_detial_summary
    }
}
