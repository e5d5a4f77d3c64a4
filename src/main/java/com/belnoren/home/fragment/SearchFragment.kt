package com.belnoren.home.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.home.bean.CourseAllBean
import com.belnoren.home.bean.CourseBean
import com.belnoren.home.view.CourseItemView
import com.belnoren.home.viewmodel.SearchViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.toast
import kotlinx.android.synthetic.main.fragment_search.*

/**
 * 搜索课程：热门词和搜索历史（两个 SearchWordView），点词或提交后分页搜索
 */
class SearchFragment : BaseFragment() {

    private val mData = mutableListOf<CourseBean>()

    private var mCurrentPage: Int = 1

    private var mWord: String = ""

    // Activity-scoped, so the SearchWordViews (which look it up from the activity) share it.
    private val mViewModel: SearchViewModel by lazy {
        ViewModelProvider(activity!!)[SearchViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    override fun initView() {
        super.initView()
        iv_search_back.setOnClickListener { finish() }
        rv_search_result.adapter = SearchResultAdapter()
        rv_search_result.layoutManager = GridLayoutManager(context, 2)
        tv_search.setOnClickListener { search(et_search.text.toString()) }
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(et_search.text.toString())
                true
            } else false
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Clearing the input goes back to the hot words and the history.
                if (s.isNullOrEmpty()) showWords(true)
            }
        })
        refresh_layout.setOnRefreshListener {
            mCurrentPage = 1
            requestData()
        }
        refresh_layout.setOnLoadMoreListener {
            requestData()
        }
        showWords(true)
    }

    override fun initData() {
        super.initData()
        mViewModel.mItemClickWord.observe(viewLifecycleOwner, Observer {
            // The initial "" is no tap.
            if (!it.isNullOrEmpty()) {
                et_search.setText(it)
                et_search.setSelection(it.length)
                search(it)
            }
        })
        mViewModel.refreshHistoryData()
        mViewModel.getHotWord()
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    private fun showWords(show: Boolean) {
        ll_search_word.visibility = if (show) View.VISIBLE else View.GONE
        fl_search_result.visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun search(word: String) {
        val name = word.trim()
        if (name.isEmpty()) {
            toast(activity, "请输入搜索内容")
            return
        }
        log("search: $name", TAG)
        mWord = name
        mViewModel.addHistoryWord(name)
        mCurrentPage = 1
        mData.clear()
        rv_search_result.adapter?.notifyDataSetChanged()
        showWords(false)
        requestData()
    }

    private fun requestData() {
        if (mData.isEmpty()) showLoading()
        mViewModel.searchCourse(mCurrentPage, mWord, this::onSuccess, this::onError)
    }

    private fun onSuccess(data: CourseAllBean) {
        log("onSuccess: page: $mCurrentPage, size: ${data.course?.size}", TAG)
        if (data.course.isNullOrEmpty()) {
            if (mCurrentPage == 1) {
                mData.clear()
                rv_search_result.adapter?.notifyDataSetChanged()
                refresh_layout.finishRefresh(true)
                showEmpty("暂无相关课程")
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
            rv_search_result.adapter?.notifyDataSetChanged()
            if (isLast) refresh_layout.finishRefreshWithNoMoreData() else refresh_layout.finishRefresh(true)
        } else {
            mData.addAll(data.course)
            rv_search_result.adapter?.notifyItemRangeInserted(mData.size - data.course.size, data.course.size)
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

    inner class SearchResultAdapter : RecyclerView.Adapter<SearchResultViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
            return SearchResultViewHolder(
                LayoutInflater.from(context).inflate(R.layout.layout_best_course_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
            holder.bind(mData[position])
        }

        override fun getItemCount(): Int {
            return mData.size
        }
    }

    inner class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: CourseBean) {
            if (itemView is CourseItemView) {
                (itemView as CourseItemView).setData(data)
            }
        }
    }

    companion object {
        private const val TAG = "SearchFragment::"
    }
}
