package com.belnoren.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.home.bean.ActivityAllBean
import com.belnoren.home.bean.ActivityBean
import com.belnoren.home.view.ExamItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import kotlinx.android.synthetic.main.fragment_exam_item.*

/**
 * 考试列表，分页加载
 */
class ExamItemFragment : BaseFragment() {

    private val mData = mutableListOf<ActivityBean>()

    private var mCurrentPage: Int = 1

    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(activity!!)[HomeViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_exam_item
    }

    override fun initView() {
        super.initView()
        title_bar.setBackOnClickListener { finish() }
        rv_exam_item.adapter = ExamItemAdapter()
        rv_exam_item.layoutManager = LinearLayoutManager(context)
        refresh_layout.setOnRefreshListener {
            // Page 1 replaces the list instead of appending to it.
            mCurrentPage = 1
            requestData()
        }
        refresh_layout.setOnLoadMoreListener {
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
        mViewModel.getExamData(mCurrentPage, this::onSuccess, this::onError)
    }

    private fun onSuccess(data: ActivityAllBean) {
        log("onSuccess: page: $mCurrentPage, size: ${data.course?.size}", TAG)
        if (data.course.isNullOrEmpty()) {
            if (mCurrentPage == 1) {
                mData.clear()
                rv_exam_item.adapter?.notifyDataSetChanged()
                refresh_layout.finishRefresh(true)
                showEmpty("暂无考试")
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            return
        }
        showContent()
        // The last page (page >= totalPage) turns load-more off.
        val isLast = mCurrentPage >= data.totalPage
        if (mCurrentPage == 1) {
            mData.clear()
            mData.addAll(data.course)
            rv_exam_item.adapter?.notifyDataSetChanged()
            if (isLast) refresh_layout.finishRefreshWithNoMoreData() else refresh_layout.finishRefresh(true)
        } else {
            mData.addAll(data.course)
            rv_exam_item.adapter?.notifyItemRangeInserted(mData.size - data.course.size, data.course.size)
            if (isLast) refresh_layout.finishLoadMoreWithNoMoreData() else refresh_layout.finishLoadMore(true)
        }
        // The page only advances after a non-empty success, so a failed load asks again.
        mCurrentPage += 1
    }

    private fun onError() {
        log("onError: ", TAG)
        if (mData.isEmpty()) {
            showError()
        } else {
            refresh_layout.finishRefresh(false)
            refresh_layout.finishLoadMore(false)
        }
    }

    inner class ExamItemAdapter : RecyclerView.Adapter<ExamItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamItemViewHolder {
            return ExamItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.layout_hot_activity_list_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ExamItemViewHolder, position: Int) {
            holder.bind(mData[position])
        }

        override fun getItemCount(): Int {
            return mData.size
        }
    }

    inner class ExamItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: ActivityBean) {
            if (itemView is ExamItemView) {
                (itemView as ExamItemView).setData(data)
            }
        }
    }

    companion object {
        private const val TAG = "ExamItemFragment::"
    }
}
