/*
 * Lists the news of one category, paged by BasePageListFragment. The category id travels in the
 * fragment arguments, which newInstance sets. Every page request reads that id back and sends it
 * with the page number to HomeViewModel.getNewsData. The answer's course list and totalPage go to
 * onPage, or a failure goes to onError.
 */
package com.belnoren.home.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.belnoren.R
import com.belnoren.home.bean.NewsBean
import com.belnoren.home.view.NewsItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BasePageListFragment
import kotlinx.android.synthetic.main.fragment_news_item.*

/**
 * 一个资讯分类下的资讯列表，分页加载
 */
class NewsItemFragment : BasePageListFragment<NewsBean>() {

    // Shared with the activity's other fragments through the activity scope. It is only valid once
    // the fragment is attached.
    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(activity!!)[HomeViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_item
    }

    override fun listView() = rv_news_item

    override fun refreshLayout() = refresh_layout

    override fun itemLayoutId() = R.layout.layout_news_item

    override fun emptyText() = "暂无资讯"

    override fun requestPage(page: Int) {
        // The id is read again on every request, including refresh and load-more. If the fragment
        // was created without the argument, an empty id is sent.
        val infoTypeId = arguments?.getString(PARAM_INFO_TYPE_ID).orEmpty()
        mViewModel.getNewsData(page, infoTypeId, { onPage(it.course, it.totalPage) }, this::onError)
    }

    override fun bindItem(itemView: View, item: NewsBean) {
        (itemView as? NewsItemView)?.setData(item)
    }

    companion object {
        /**
         * The key under which newInstance stores the category id and requestPage reads it.
         */
        private const val PARAM_INFO_TYPE_ID = "info_type_id"

        /**
         * Puts the id into the arguments bundle. Arguments survive fragment re-creation, so a
         * restored fragment still asks for the same category.
         */
        fun newInstance(infoTypeId: String): NewsItemFragment {
            val fragment = NewsItemFragment()
            val args = Bundle()
            args.putString(PARAM_INFO_TYPE_ID, infoTypeId)
            fragment.arguments = args
            return fragment
        }
    }
}
