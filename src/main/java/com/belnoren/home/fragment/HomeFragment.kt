/*
 * Shows home data in a two-column grid, taken from a HomeViewModel shared with the host activity.
 * initData starts the first request and observes mHomeGroupData; pull-to-refresh and retry run the
 * same requestData path, whose callback picks between the error view and finishing the refresh.
 */
package com.belnoren.home.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.belnoren.R
import com.belnoren.home.adapter.HomeAdapter
import com.belnoren.home.adapter.HomeItemDecoration
import com.belnoren.home.adapter.HomeSpanSizeLookup
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.mine.utils.UserManager
import com.belnoren.mine.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment() {

    // Scoped to the activity, so the loaded data outlives this fragment's view and is shared with
    // anything else fetching HomeViewModel from that activity.
    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(activity!!).get(HomeViewModel::class.java)
    }
    private var mAdapter: HomeAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        super.initView()
        mAdapter = HomeAdapter(activity!!)
        rv_home.adapter = mAdapter
        val gridLayoutManager = GridLayoutManager(activity!!, 2)
        // The lookup is given the adapter, which is why mAdapter is created first.
        gridLayoutManager.spanSizeLookup = HomeSpanSizeLookup(mAdapter!!)
        rv_home.layoutManager = gridLayoutManager
        rv_home.addItemDecoration(HomeItemDecoration())
        refresh_layout.setOnRefreshListener {
            requestData()
        }
    }

    private fun requestData() {
        // The full-screen loader shows only when nothing is loaded yet; otherwise only the
        // pull-to-refresh indicator runs.
        if (mViewModel.mHomeGroupData.value.isNullOrEmpty()) {
            showLoading()
        }
        mViewModel.getHomeAllData {
            // Decided from the ViewModel's data after the call: with nothing loaded, the error
            // view appears and the refresh ends as failed.
            if (mViewModel.mHomeGroupData.value.isNullOrEmpty()) {
                showError()
                refresh_layout.finishRefresh(false)
            } else {
                refresh_layout.finishRefresh(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A login made on another screen (e.g. from the title bar's message icon) reaches this
        // activity's UserViewModel, which the title bar's red dot follows.
        if (UserManager.instance.hasLogin()) {
            ViewModelProvider(activity!!).get(UserViewModel::class.java).refreshUserBean()
        }
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    override fun initData() {
        super.initData()
        requestData()
        mViewModel.communityShow()
        // Owner is the fragment's view, so a new view gets one observer and the old one none.
        mViewModel.mHomeGroupData.observe(viewLifecycleOwner, Observer {
            log("initData: ${it.size}", TAG)
            // An empty list leaves the screen as it is; requestData's callback handles the error
            // view.
            if (!it.isNullOrEmpty()) {
                mAdapter?.setData(it)
                showContent()
            }
        })
    }

    companion object {
        private const val TAG = "HomeFragment::"
    }
}
