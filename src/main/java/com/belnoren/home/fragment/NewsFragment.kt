/*
 * Shows news categories as tabs over a ViewPager2, with one child list fragment per category.
 * initView asks the activity-scoped HomeViewModel for the category list and passes it onSuccess
 * and onError as callbacks. Those callbacks fill two parallel lists or switch the page state.
 * initData attaches the pager adapter and the tab mediator, and both read those lists by position.
 */
package com.belnoren.home.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.belnoren.R
import com.belnoren.home.bean.InfoTypeBean
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.toast
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.fragment_news.*

class NewsFragment : BaseFragment() {

    // Scoped to the host activity, so this fragment shares one HomeViewModel instance with others
    // in the same activity; the activity!! throws if this is first read while the fragment is
    // detached.
    private val mViewModel by lazy { ViewModelProvider(activity!!)[HomeViewModel::class.java] }
    // Kept index-aligned with mFragments, so tab i is titled from mTypeBean[i] and shows
    // mFragments[i].
    private val mTypeBean = mutableListOf<InfoTypeBean>()
    private val mFragments = mutableListOf<BaseFragment>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_news
    }

    /**
     * 沉浸式状态栏
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }


    override fun initView() {
        super.initView()
        initListener()
        requestData()
    }

    override fun initData() {
        super.initData()

        vp_news.adapter = NewsPageAdapter(this)
        TabLayoutMediator(tl_news, vp_news) { tab, position ->
            tab.text = mTypeBean[position].name
        }.attach()
    }

    private fun requestData() {

        // The full loading page appears only on the first load; a later request keeps the existing
        // tabs visible.
        if (mTypeBean.isEmpty()) {
            showLoading()
        }

        mViewModel.getNewsType(::onSuccess, ::onError)
    }

    fun onSuccess(data: List<InfoTypeBean>) {
        log("onSuccess: ${data.size}", TAG)
        showContent()

        // Both lists are rebuilt from the same data. For example, three types give three tabs and
        // three NewsItemFragments, each created with its type's id as a string.
        mFragments.clear()
        mTypeBean.clear()
        mTypeBean.addAll(data)

        data.forEach {
            mFragments.add(NewsItemFragment.newInstance(it.id.toString()))
        }
        vp_news.adapter?.notifyDataSetChanged()
    }

    fun onError() {
        log("onError: ", TAG)
        // With no tabs yet, the error page offers retry through onRetryClick; otherwise only a
        // toast is shown and the current tabs stay.
        if (mTypeBean.isEmpty()) {
            showError()
        } else {
            toast(activity, "获取失败")
        }
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    private fun initListener() {
        title_bar.setBackOnClickListener { finish() }
    }

    inner class NewsPageAdapter(fragment: Fragment) :
        FragmentStateAdapter(fragment) {
        /**
         * The count follows mFragments, so the pager is empty until onSuccess has filled the list.
         */
        override fun getItemCount(): Int = mFragments.size
        override fun createFragment(position: Int): Fragment {
            return mFragments[position]
        }
    }

    companion object{
        private const val TAG = "NewsFragment::"
    }
}
