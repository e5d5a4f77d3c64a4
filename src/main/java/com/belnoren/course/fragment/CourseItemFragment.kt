/*
 * Lists the courses of the type passed as the "id" argument, two per row. BasePageListFragment
 * drives the paging: it calls requestPage with a page number, and each response is handed back
 * through onPage together with totalPage so the base class can judge whether more pages remain.
 * Failures go to onError.
 */
package com.belnoren.course.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.belnoren.R
import com.belnoren.home.bean.CourseBean
import com.belnoren.home.view.CourseItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BasePageListFragment
import kotlinx.android.synthetic.main.fragment_course_item.*

/**
 * The courses of one course type (the "id" argument), ten a page, two per row.
 */
class CourseItemFragment : BasePageListFragment<CourseBean>() {

    companion object {
        private const val PARAM_ID = "id"

        fun newInstance(id: String): CourseItemFragment {
            return CourseItemFragment().apply {
                arguments = Bundle().also { it.putString(PARAM_ID, id) }
            }
        }
    }

    // HomeViewModel is scoped to the host activity, so it is shared with the other course pages.
    // activity!! requires the fragment to be attached on first use.
    private val mViewModel by lazy { ViewModelProvider(activity!!)[HomeViewModel::class.java] }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_item
    }

    override fun initView() {
        super.initView()
        // Adds two-column spacing; see CourseGridDecoration.
        rv_course_item.addItemDecoration(CourseGridDecoration())
    }

    override fun listView() = rv_course_item

    override fun refreshLayout() = refresh_layout

    override fun layoutManager() = GridLayoutManager(context, 2)

    override fun itemLayoutId() = R.layout.layout_best_course_item

    override fun emptyText() = "暂无课程"

    override fun requestPage(page: Int) {
        // A missing "id" argument is sent as an empty string rather than failing.
        mViewModel.getCourseData(page, arguments?.getString(PARAM_ID).orEmpty(), { onPage(it.course, it.totalPage) }, ::onError)
    }

    override fun bindItem(itemView: View, item: CourseBean) {
        (itemView as? CourseItemView)?.setData(item)
    }
}
