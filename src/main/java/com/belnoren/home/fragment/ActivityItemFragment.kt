/*
 * Shows the hot activity list through BasePageListFragment. The base class calls requestPage with
 * its current page number, and this fragment forwards that number to the activity-scoped
 * HomeViewModel. The answer's course list and totalPage go back to onPage, or a failure goes to
 * onError. Each row that onPage's data adds is filled by bindItem.
 */
package com.belnoren.home.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.belnoren.R
import com.belnoren.home.bean.ActivityBean
import com.belnoren.home.view.ActivityItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BasePageListFragment
import kotlinx.android.synthetic.main.fragment_activity_item.*

/**
 * 热门活动列表，分页加载
 */
class ActivityItemFragment : BasePageListFragment<ActivityBean>() {

    // Scoped to the activity, so the activity's other fragments share this HomeViewModel instance.
    // activity!! throws if this is first read before the fragment is attached.
    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(activity!!)[HomeViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_activity_item
    }

    override fun listView() = rv_activity_item

    override fun refreshLayout() = refresh_layout

    override fun itemLayoutId() = R.layout.layout_hot_activity_item

    override fun emptyText() = "暂无活动"

    override fun requestPage(page: Int) {
        // The rows are taken from the answer's course field. totalPage lets onPage turn load-more
        // off once the current page reaches it.
        mViewModel.getActivityData(page, { onPage(it.course, it.totalPage) }, this::onError)
    }

    // If a row's inflated root is not an ActivityItemView, the row is left unfilled and nothing
    // fails.
    override fun bindItem(itemView: View, item: ActivityBean) {
        (itemView as? ActivityItemView)?.setData(item)
    }
}
