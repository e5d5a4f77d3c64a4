package com.belnoren.mine.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.belnoren.R
import com.belnoren.home.bean.ActivityBean
import com.belnoren.home.view.MineExamItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BasePageListFragment
import kotlinx.android.synthetic.main.fragment_mine_exam.*

/**
 * My exams (我的考试), paged through HomeViewModel.getMineExam with refresh and load-more. A row opens the
 * detail page with "from" = "mine" and offers the admission ticket and the score.
 */
class MineExamFragment : BasePageListFragment<ActivityBean>() {

    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_exam
    }

    override fun listView() = rv_mine_exam

    override fun refreshLayout() = refresh_layout

    override fun itemLayoutId() = R.layout.layout_mine_exam_item

    override fun emptyText() = "暂无考试"

    override fun requestPage(page: Int) {
        mViewModel.getMineExam(page, { onPage(it.course, it.totalPage) }, this::onError)
    }

    override fun bindItem(itemView: View, item: ActivityBean) {
        // The fragment is passed so the row can show the loading dialog while it asks for the
        // ticket or the score.
        (itemView as? MineExamItemView)?.setData(item, this)
    }
}
