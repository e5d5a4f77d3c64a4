/*
 * Shows a course's chapter list, keeping chapters that arrive before the view exists and replaying
 * them from initView.
 */
package com.belnoren.course.fragment

import com.belnoren.R
import com.belnoren.home.bean.CourseDetailBean
import com.belnoren.middle.base.BaseFragment
import kotlinx.android.synthetic.main.layout_course_detial_list.*

class CourseListFragment : BaseFragment() {
    companion object {
        private const val TAG = "CourseListFragment::"
    }

    // Chapters that arrived before this page's view existed; initView shows them.
    private var mPendingData: CourseDetailBean? = null

    override fun initView() {
        super.initView()
        setData(mPendingData)
    }

    override fun initData() {
        super.initData()
    }

    fun setData(data: CourseDetailBean?) {
        // A null course or an empty chapter list is ignored, so chapters shown earlier stay.
        if (data?.chapterList.isNullOrEmpty()) return
        mPendingData = data
        // Before the view is created, the data is only stored.
        if (view == null) return
        rv_course_list.setData(data!!.chapterList)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_course_detial_list
    }
}
