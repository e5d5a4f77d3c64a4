package com.belnoren.study.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.mine.bean.OrderAllBean
import com.belnoren.mine.bean.OrderBean
import com.belnoren.study.view.StudyFreeItemView
import kotlinx.android.synthetic.main.fragment_study_item.*

/**
 * The user's free courses with their progress, ten a page. StudyPaidFragment shows the paid ones
 * through the same paging.
 */
open class StudyFreeFragment : BaseFragment() {

    companion object {
        private const val TAG = "StudyFreeFragment::"
    }

    private val mViewModel by lazy { ViewModelProvider(activity!!)[HomeViewModel::class.java] }

    private val mData = mutableListOf<OrderBean>()

    private var mCurrentPage = 1

    protected open val isFree = true

    protected open val itemLayoutId = R.layout.layout_study_free_item

    override fun getLayoutId(): Int {
        return R.layout.fragment_study_item
    }

    override fun initView() {
        super.initView()
        rv_study_item.layoutManager = LinearLayoutManager(context)
        rv_study_item.adapter = StudyAdapter()
        refresh_layout.setOnLoadMoreListener {
            requestData()
        }
        refresh_layout.setOnRefreshListener {
            mCurrentPage = 1
            requestData()
        }
    }

    override fun initData() {
        super.initData()
        requestData()
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    private fun requestData() {
        if (mData.isEmpty()) showLoading()
        mViewModel.getStudyInfo(mCurrentPage, isFree, ::onSuccess, ::onError)
    }

    private fun onSuccess(data: OrderAllBean) {
        val results = data.course
        log("onSuccess: free: $isFree page: $mCurrentPage size: ${results?.size}", TAG)
        if (results.isNullOrEmpty()) {
            if (mCurrentPage == 1) {
                mData.clear()
                rv_study_item.adapter?.notifyDataSetChanged()
                refresh_layout.finishRefresh(true)
                showEmpty("暂无课程")
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            return
        }
        showContent()
        if (mCurrentPage == 1) {
            refresh_layout.finishRefresh(true)
            refresh_layout.resetNoMoreData()
            mData.clear()
            mData.addAll(results)
            rv_study_item.adapter?.notifyDataSetChanged()
        } else {
            refresh_layout.finishLoadMore(true)
            mData.addAll(results)
            rv_study_item.adapter?.notifyItemRangeInserted(mData.size - results.size, results.size)
        }
        if (mCurrentPage >= data.totalPage) {
            refresh_layout.finishLoadMoreWithNoMoreData()
        }
        mCurrentPage++
    }

    private fun onError() {
        log("onError: free: $isFree", TAG)
        if (mData.isEmpty()) {
            showError()
        } else {
            refresh_layout.finishRefresh(false)
            refresh_layout.finishLoadMore(false)
        }
    }

    /**
     * Binds through whichever row view the item layout's root is.
     */
    protected open fun bindItem(itemView: View, data: OrderBean) {
        (itemView as? StudyFreeItemView)?.setData(data)
    }

    private inner class StudyAdapter : RecyclerView.Adapter<StudyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudyViewHolder {
            return StudyViewHolder(LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false))
        }

        override fun onBindViewHolder(holder: StudyViewHolder, position: Int) {
            bindItem(holder.itemView, mData[position])
        }

        override fun getItemCount() = mData.size
    }

    private class StudyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
