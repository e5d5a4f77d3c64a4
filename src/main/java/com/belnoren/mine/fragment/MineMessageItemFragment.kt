package com.belnoren.mine.fragment

import android.os.Bundle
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
import com.belnoren.mine.bean.MessageAllBean
import com.belnoren.mine.bean.MessageBean
import com.belnoren.mine.view.MineMessageItemView
import kotlinx.android.synthetic.main.fragment_mine_message_item.*

/**
 * 我的消息，分页加载；点击一条消息按 messageType 跳转
 */
class MineMessageItemFragment : BaseFragment() {

    private val mData = mutableListOf<MessageBean>()

    private var mCurrentPage: Int = 1

    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(activity!!)[HomeViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_message_item
    }

    override fun initView() {
        super.initView()
        title_bar.setBackOnClickListener { finish() }
        rv_message_item.adapter = MessageItemAdapter()
        rv_message_item.layoutManager = LinearLayoutManager(context)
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
        mViewModel.getMineMessage(mCurrentPage, this::onSuccess, this::onError)
    }

    private fun onSuccess(data: MessageAllBean) {
        log("onSuccess: page: $mCurrentPage, size: ${data.course?.size}", TAG)
        if (data.course.isNullOrEmpty()) {
            if (mCurrentPage == 1) {
                mData.clear()
                rv_message_item.adapter?.notifyDataSetChanged()
                refresh_layout.finishRefresh(true)
                showEmpty("暂无消息")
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
            rv_message_item.adapter?.notifyDataSetChanged()
            if (isLast) refresh_layout.finishRefreshWithNoMoreData() else refresh_layout.finishRefresh(true)
        } else {
            mData.addAll(data.course)
            rv_message_item.adapter?.notifyItemRangeInserted(mData.size - data.course.size, data.course.size)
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

    inner class MessageItemAdapter : RecyclerView.Adapter<MessageItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageItemViewHolder {
            return MessageItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.layout_mine_message_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: MessageItemViewHolder, position: Int) {
            holder.bind(mData[position])
        }

        override fun getItemCount(): Int {
            return mData.size
        }
    }

    inner class MessageItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: MessageBean) {
            if (itemView is MineMessageItemView) {
                (itemView as MineMessageItemView).setData(data)
            }
        }
    }

    companion object {
        private const val TAG = "MineMessageItemFragment::"
    }
}
