package com.belnoren.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.home.bean.InfoAllBean
import com.belnoren.home.bean.NewsBean
import com.belnoren.home.view.NewsItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import kotlinx.android.synthetic.main.fragment_news_item.*

/**
 * 一个资讯分类下的资讯列表，分页加载
 */
class NewsItemFragment : BaseFragment() {

    private val mData = mutableListOf<NewsBean>()

    private var mCurrentPage: Int = 1

    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(activity!!)[HomeViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_item
    }

    override fun initView() {
        super.initView()
        rv_news_item.adapter = NewsItemAdapter()
        rv_news_item.layoutManager = LinearLayoutManager(context)
        refresh_layout.setOnRefreshListener {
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
        val infoTypeId = arguments?.getString(PARAM_INFO_TYPE_ID).orEmpty()
        mViewModel.getNewsData(mCurrentPage, infoTypeId, this::onSuccess, this::onError)
    }

    private fun onSuccess(data: InfoAllBean) {
        log("onSuccess: page: $mCurrentPage, size: ${data.course?.size}", TAG)
        if (data.course.isNullOrEmpty()) {
            if (mCurrentPage == 1) {
                mData.clear()
                rv_news_item.adapter?.notifyDataSetChanged()
                refresh_layout.finishRefresh(true)
                showEmpty("暂无资讯")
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
            rv_news_item.adapter?.notifyDataSetChanged()
            if (isLast) refresh_layout.finishRefreshWithNoMoreData() else refresh_layout.finishRefresh(true)
        } else {
            mData.addAll(data.course)
            rv_news_item.adapter?.notifyItemRangeInserted(mData.size - data.course.size, data.course.size)
            if (isLast) refresh_layout.finishLoadMoreWithNoMoreData() else refresh_layout.finishLoadMore(true)
        }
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

    inner class NewsItemAdapter : RecyclerView.Adapter<NewsItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsItemViewHolder {
            return NewsItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.layout_news_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: NewsItemViewHolder, position: Int) {
            holder.bind(mData[position])
        }

        override fun getItemCount(): Int {
            return mData.size
        }
    }

    inner class NewsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: NewsBean) {
            if (itemView is NewsItemView) {
                (itemView as NewsItemView).setData(data)
            }
        }
    }

    companion object {
        private const val TAG = "NewsItemFragment::"

        private const val PARAM_INFO_TYPE_ID = "info_type_id"

        fun newInstance(infoTypeId: String): NewsItemFragment {
            val fragment = NewsItemFragment()
            val args = Bundle()
            args.putString(PARAM_INFO_TYPE_ID, infoTypeId)
            fragment.arguments = args
            return fragment
        }
    }
}
