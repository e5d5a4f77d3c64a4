/*
 * Shows the exam list in the BasePageListFragment paging flow. Page numbers go to
 * HomeViewModel.getExamData, and the answer's course list and totalPage return through onPage, or
 * a failure through onError. The rows reuse ActivityBean and are drawn by ExamItemView.
 */
package com.belnoren.home.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.belnoren.R
import com.belnoren.home.bean.ActivityBean
import com.belnoren.home.view.ExamItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BasePageListFragment
import kotlinx.android.synthetic.main.fragment_exam_item.*

/**
 * 考试列表，分页加载
 */
class ExamItemFragment : BasePageListFragment<ActivityBean>() {

    // Activity-scoped, so this is the same HomeViewModel the activity's other fragments get. It
    // must not be read before the fragment is attached.
    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(activity!!)[HomeViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_exam_item
    }

    override fun listView() = rv_exam_item

    override fun refreshLayout() = refresh_layout

    override fun itemLayoutId() = R.layout.layout_hot_activity_list_item

    override fun emptyText() = "暂无考试"

    override fun requestPage(page: Int) {
        // Each answer's course list becomes the page's rows. totalPage decides in onPage whether
        // load-more stays on.
        mViewModel.getExamData(page, { onPage(it.course, it.totalPage) }, this::onError)
    }

    // A row that is not an ExamItemView is skipped silently.
    override fun bindItem(itemView: View, item: ActivityBean) {
        (itemView as? ExamItemView)?.setData(item)
    }
}
