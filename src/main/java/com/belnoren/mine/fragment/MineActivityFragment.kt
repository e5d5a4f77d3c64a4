package com.belnoren.mine.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.belnoren.R
import com.belnoren.home.bean.ActivityBean
import com.belnoren.home.view.MineActivityItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BasePageListFragment
import kotlinx.android.synthetic.main.fragment_mine_activity.*

/**
 * My activities (我的活动), paged through HomeViewModel.getMineActivity with refresh and load-more. A row opens the
 * detail page with "from" = "mine" and offers the admission ticket and the score.
 */
class MineActivityFragment : BasePageListFragment<ActivityBean>() {

    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_activity
    }

    override fun listView() = rv_mine_activity

    override fun refreshLayout() = refresh_layout

    override fun itemLayoutId() = R.layout.layout_mine_activity_item

    override fun emptyText() = "暂无活动"

    override fun requestPage(page: Int) {
        mViewModel.getMineActivity(page, { onPage(it.course, it.totalPage) }, this::onError)
    }

    override fun bindItem(itemView: View, item: ActivityBean) {
        // The fragment is passed so the row can show the loading dialog while it asks for the
        // ticket or the score.
        (itemView as? MineActivityItemView)?.setData(item, this)
    }
}
