package com.belnoren.middle.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.middle.extensions.log
import com.belnoren.middle.view.PublicTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * A list paged with SmartRefreshLayout: a refresh asks for page 1 again and replaces the rows, load-more adds the
 * next page; the last page (page >= totalPage) turns load-more off, and the page only advances after a non-empty answer,
 * so a failed load asks for the same page again.
 */
abstract class BasePageListFragment<T> : BaseFragment() {

    private val mData = mutableListOf<T>()

    private var mCurrentPage: Int = 1

    /** The list and its refresh layout in the subclass's layout. */
    abstract fun listView(): RecyclerView

    abstract fun refreshLayout(): SmartRefreshLayout

    abstract fun itemLayoutId(): Int

    abstract fun bindItem(itemView: View, item: T)

    /** Asks for [page]; the answer comes back through [onPage] or [onError]. */
    abstract fun requestPage(page: Int)

    /** Shown when the first page is empty. */
    abstract fun emptyText(): String

    open fun layoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    /** Whether the first page is asked for as soon as the page shows. */
    protected open val loadOnStart = true

    override fun initView() {
        super.initView()
        // A list on a page of its own has a title bar: dark status bar text and a back arrow.
        mRootView.findViewById<PublicTitleBar>(R.id.title_bar)?.let {
            setLightStatusBar()
            it.setBackOnClickListener { finish() }
        }
        listView().adapter = ItemAdapter()
        listView().layoutManager = layoutManager()
        refreshLayout().setOnRefreshListener {
            mCurrentPage = 1
            requestData()
        }
        refreshLayout().setOnLoadMoreListener {
            requestData()
        }
    }

    override fun initData() {
        super.initData()
        if (loadOnStart) requestData()
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    /** Starts again from page 1 with an empty list. */
    fun reload() {
        mCurrentPage = 1
        mData.clear()
        listView().adapter?.notifyDataSetChanged()
        requestData()
    }

    private fun requestData() {
        if (mData.isEmpty()) showLoading()
        requestPage(mCurrentPage)
    }

    protected fun onPage(items: List<T>?, totalPage: Int) {
        log("onPage: page: $mCurrentPage, size: ${items?.size}", javaClass.simpleName)
        if (items.isNullOrEmpty()) {
            if (mCurrentPage == 1) {
                mData.clear()
                listView().adapter?.notifyDataSetChanged()
                refreshLayout().finishRefresh(true)
                showEmpty(emptyText())
            } else {
                refreshLayout().finishLoadMoreWithNoMoreData()
            }
            return
        }
        showContent()
        val isLast = mCurrentPage >= totalPage
        if (mCurrentPage == 1) {
            mData.clear()
            mData.addAll(items)
            listView().adapter?.notifyDataSetChanged()
            if (isLast) refreshLayout().finishRefreshWithNoMoreData() else refreshLayout().finishRefresh(true)
        } else {
            mData.addAll(items)
            listView().adapter?.notifyItemRangeInserted(mData.size - items.size, items.size)
            if (isLast) refreshLayout().finishLoadMoreWithNoMoreData() else refreshLayout().finishLoadMore(true)
        }
        mCurrentPage += 1
    }

    protected fun onError() {
        log("onError: ", javaClass.simpleName)
        if (mData.isEmpty()) {
            showError()
        } else {
            refreshLayout().finishRefresh(false)
            refreshLayout().finishLoadMore(false)
        }
    }

    inner class ItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(LayoutInflater.from(context).inflate(itemLayoutId(), parent, false))
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            bindItem(holder.itemView, mData[position])
        }

        override fun getItemCount(): Int {
            return mData.size
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
