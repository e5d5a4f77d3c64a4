package com.belnoren.mine.fragment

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
import com.belnoren.home.view.MineExamItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import kotlinx.android.synthetic.main.fragment_mine_exam.*

/**
 * My exams (我的考试), paged through HomeViewModel.getMineExam with refresh and load-more. A row opens the
 * detail page with "from" = "mine" and offers the admission ticket and the score.
 */
class MineExamFragment : BaseFragment() {

    companion object {
        private const val TAG = "MineExamFragment::"
    }

    private val mData = mutableListOf<ActivityBean>()

    private var mCurrentPage: Int = 1

    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_exam
    }

    override fun initView() {
        super.initView()
        title_bar.setBackOnClickListener { finish() }
        rv_mine_exam.adapter = ItemAdapter()
        rv_mine_exam.layoutManager = LinearLayoutManager(context)
        refresh_layout.setOnRefreshListener {
            // Page 1 replaces the whole list.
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
        mViewModel.getMineExam(mCurrentPage, this::onSuccess, this::onError)
    }

    private fun onSuccess(data: ActivityAllBean) {
        log("onSuccess: page: $mCurrentPage, size: ${data.course?.size}", TAG)
        if (data.course.isNullOrEmpty()) {
            if (mCurrentPage == 1) {
                mData.clear()
                rv_mine_exam.adapter?.notifyDataSetChanged()
                refresh_layout.finishRefresh(true)
                showEmpty("暂无考试")
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            return
        }
        if (mData.isEmpty()) showContent()
        if (mCurrentPage == 1) {
            refresh_layout.finishRefresh(true)
            mData.clear()
            mData.addAll(data.course)
            rv_mine_exam.adapter?.notifyDataSetChanged()
        } else {
            refresh_layout.finishLoadMore(true)
            mData.addAll(data.course)
            rv_mine_exam.adapter?.notifyItemRangeInserted(mData.size - data.course.size, data.course.size)
        }
        // The last page turns load-more off.
        if (mCurrentPage >= data.totalPage) {
            refresh_layout.finishLoadMoreWithNoMoreData()
        } else {
            refresh_layout.setNoMoreData(false)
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

    inner class ItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.layout_mine_exam_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(mData[position])
        }

        override fun getItemCount(): Int {
            return mData.size
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: ActivityBean) {
            // The fragment is passed so the row can show the loading dialog while it asks for the
            // ticket or the score.
            (itemView as? MineExamItemView)?.setData(bean, this@MineExamFragment)
        }
    }
}
