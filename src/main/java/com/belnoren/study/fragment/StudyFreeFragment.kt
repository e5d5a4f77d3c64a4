package com.belnoren.study.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.belnoren.R
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BasePageListFragment
import com.belnoren.mine.bean.OrderBean
import com.belnoren.study.view.StudyFreeItemView
import kotlinx.android.synthetic.main.fragment_study_item.*

/**
 * The user's free courses with their progress, ten a page. StudyPaidFragment shows the paid ones
 * through the same paging.
 */
open class StudyFreeFragment : BasePageListFragment<OrderBean>() {

    private val mViewModel by lazy { ViewModelProvider(activity!!)[HomeViewModel::class.java] }

    protected open val isFree = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_study_item
    }

    override fun listView() = rv_study_item

    override fun refreshLayout() = refresh_layout

    override fun itemLayoutId() = R.layout.layout_study_free_item

    override fun emptyText() = "暂无课程"

    override fun requestPage(page: Int) {
        mViewModel.getStudyInfo(page, isFree, { onPage(it.course, it.totalPage) }, ::onError)
    }

    /**
     * Binds through whichever row view the item layout's root is.
     */
    override fun bindItem(itemView: View, item: OrderBean) {
        (itemView as? StudyFreeItemView)?.setData(item)
    }
}
