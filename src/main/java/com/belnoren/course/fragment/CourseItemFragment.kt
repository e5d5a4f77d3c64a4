package com.belnoren.course.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.home.bean.CourseAllBean
import com.belnoren.home.bean.CourseBean
import com.belnoren.home.view.CourseItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import kotlinx.android.synthetic.main.fragment_course_item.*

/**
 * The courses of one course type (the "id" argument), ten a page, two per row.
 */
class CourseItemFragment : BaseFragment() {

    companion object {
        private const val TAG = "CourseItemFragment::"
        private const val PARAM_ID = "id"

        fun newInstance(id: String): CourseItemFragment {
            return CourseItemFragment().apply {
                arguments = Bundle().also { it.putString(PARAM_ID, id) }
            }
        }
    }

    private val mViewModel by lazy { ViewModelProvider(activity!!)[HomeViewModel::class.java] }

    private val mData = mutableListOf<CourseBean>()

    private var mCurrentPage = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_item
    }

    override fun initView() {
        super.initView()
        rv_course_item.layoutManager = GridLayoutManager(context, 2)
        rv_course_item.adapter = CourseAdapter()
        rv_course_item.addItemDecoration(CourseGridDecoration())
        refresh_layout.setOnLoadMoreListener {
            requestData()
        }
        refresh_layout.setOnRefreshListener {
            // Page 1 replaces the list instead of appending to it.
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
        mViewModel.getCourseData(mCurrentPage, arguments?.getString(PARAM_ID).orEmpty(), ::onSuccess, ::onError)
    }

    private fun onSuccess(data: CourseAllBean) {
        val results = data.course
        log("onSuccess: page: $mCurrentPage size: ${results?.size}", TAG)
        if (results.isNullOrEmpty()) {
            if (mCurrentPage == 1) {
                mData.clear()
                rv_course_item.adapter?.notifyDataSetChanged()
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
            // A refresh may follow a page that had no more data, so load-more is allowed again.
            refresh_layout.resetNoMoreData()
            mData.clear()
            mData.addAll(results)
            rv_course_item.adapter?.notifyDataSetChanged()
        } else {
            refresh_layout.finishLoadMore(true)
            mData.addAll(results)
            rv_course_item.adapter?.notifyItemRangeInserted(mData.size - results.size, results.size)
        }
        if (mCurrentPage >= data.totalPage) {
            refresh_layout.finishLoadMoreWithNoMoreData()
        }
        mCurrentPage++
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

    private inner class CourseAdapter : RecyclerView.Adapter<CourseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
            return CourseViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.layout_best_course_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
            (holder.itemView as? CourseItemView)?.setData(mData[position])
        }

        override fun getItemCount() = mData.size
    }

    private class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
