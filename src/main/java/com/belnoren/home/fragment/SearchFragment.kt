/*
 * Searches courses. The hot words and the history (shown in the word panel) and the paged result
 * grid share one frame, and showWords switches between them. A word reaches search from three
 * places: the search button, the keyboard's search key, or a word tapped in the panel. A tapped
 * word arrives through the activity-scoped SearchViewModel's mItemClickWord. search trims the
 * word, saves it to history, hides the panel and calls reload. reload restarts paging at page 1,
 * and requestPage sends mWord to searchCourse.
 */
package com.belnoren.home.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.belnoren.R
import com.belnoren.home.bean.CourseBean
import com.belnoren.home.view.CourseItemView
import com.belnoren.home.viewmodel.SearchViewModel
import com.belnoren.middle.base.BasePageListFragment
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.toast
import kotlinx.android.synthetic.main.fragment_search.*

/**
 * 搜索课程：热门词和搜索历史（两个 SearchWordView），点词或提交后分页搜索
 */
class SearchFragment : BasePageListFragment<CourseBean>() {

    // The last submitted, trimmed word. Every page request, load-more included, searches for it
    // until the next search replaces it. Clearing the input does not reset it.
    private var mWord: String = ""

    // Nothing is requested when the page opens. The first page is asked for only after search
    // calls reload.
    override val loadOnStart = false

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

    // Wires the three ways to submit the typed text. All of them go through search, so each one
    // gets the same trimming and empty check.
    override fun initView() {
        super.initView()
        iv_search_back.setOnClickListener { finish() }
        tv_search.setOnClickListener { search(et_search.text.toString()) }
        // Returning true consumes the keyboard's search action. Any other action is left to the
        // default handling.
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
        // The page opens on the word panel, with the result grid hidden.
        showWords(true)
    }

    override fun initData() {
        super.initData()
        // Observed with viewLifecycleOwner, so the observer goes away with the view. A tapped word
        // is written into the input with the cursor at its end, then searched. Because the text is
        // not empty, the text watcher does not bring the panel back.
        mViewModel.mItemClickWord.observe(viewLifecycleOwner, Observer {
            // The initial "" is no tap.
            if (!it.isNullOrEmpty()) {
                et_search.setText(it)
                et_search.setSelection(it.length)
                search(it)
            }
        })
        // Asks the view model to load the history and the hot words. The word views display them.
        mViewModel.refreshHistoryData()
        mViewModel.getHotWord()
    }

    // The panel and the results are never visible together. true shows the words and false shows
    // the results.
    private fun showWords(show: Boolean) {
        ll_search_word.visibility = if (show) View.VISIBLE else View.GONE
        fl_search_result.visibility = if (show) View.GONE else View.VISIBLE
    }

    // Example: "  java " becomes "java". The word is added to history, the panel is hidden, and
    // the list restarts at page 1. Input that is blank after trimming only shows a toast, and
    // mWord keeps its old value.
    private fun search(word: String) {
        val name = word.trim()
        if (name.isEmpty()) {
            toast(activity, "请输入搜索内容")
            return
        }
        log("search: $name", TAG)
        mWord = name
        mViewModel.addHistoryWord(name)
        showWords(false)
        reload()
    }

    override fun listView() = rv_search_result

    override fun refreshLayout() = refresh_layout

    // Results are laid out in two columns instead of the base class's vertical list.
    override fun layoutManager() = GridLayoutManager(context, 2)

    override fun itemLayoutId() = R.layout.layout_best_course_item

    override fun emptyText() = "暂无相关课程"

    override fun requestPage(page: Int) {
        mViewModel.searchCourse(page, mWord, { onPage(it.course, it.totalPage) }, this::onError)
    }

    override fun bindItem(itemView: View, item: CourseBean) {
        (itemView as? CourseItemView)?.setData(item)
    }

    companion object {
        private const val TAG = "SearchFragment::"
    }
}
