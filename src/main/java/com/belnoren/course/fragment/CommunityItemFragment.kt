/*
 * Shows one paged list of community posts, either the followed or the recommended feed depending
 * on the type argument, loaded through a CommunityViewModel shared with the host activity.
 * Pull-to-refresh, load-more, retry and initData all go through requestData, which asks for
 * mCurrentPage. The result callbacks onSuccess and onError then finish the SmartRefreshLayout and
 * either replace or append adapter data. EventBus events received on the main thread remove a
 * post, reload the list, or update follow state in place.
 */
package com.belnoren.course.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.course.adapter.CommunityAdapter
import com.belnoren.course.bean.CommunityAllBean
import com.belnoren.course.event.CommunityDeleteEvent
import com.belnoren.course.event.CommunityFocusSuccessEvent
import com.belnoren.course.event.CommunitySuccessEvent
import com.belnoren.course.viewmodel.CommunityViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommunityItemFragment : BaseFragment() {


    companion object {
        private const val TAG = "CommunityItemFragment::"

        private const val PARAM_TYPE = "type"

        const val TYPE_FOCUS = "focus"
        const val TYPE_RECOMMEND = "recommend"

        fun newInstance(type: String): CommunityItemFragment {
            val args = Bundle()
            args.putString(PARAM_TYPE, type)

            val fragment = CommunityItemFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The provider is keyed to the activity, so fragments of the same activity share one
     * CommunityViewModel. It needs the fragment to be attached when first read.
     */
    private val mViewModel by lazy {
        ViewModelProvider(activity!!).get(CommunityViewModel::class.java)
    }

    private var mAdapter: CommunityAdapter? = null

    private var mType = ""
    /**
     * Holds the next page to request, not the last one loaded; onSuccess advances it after each
     * non-empty page.
     */
    private var mCurrentPage = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_community_item
    }

    override fun needRegisterEvent(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun initView() {
        super.initView()
        mAdapter = CommunityAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.rv_community_item).setAdapter(mAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_community_item).layoutManager = LinearLayoutManager(context)

        initListener()
    }

    private fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            log("initListener: ", TAG)
            requestData()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Resetting to page 1 makes onSuccess replace the adapter data instead of appending to
            // it.
            mCurrentPage = 1

            requestData()
        }

    }

    override fun initData() {
        super.initData()
        // The type must be set before the first requestData, since every request sends it.
        mType = arguments?.getString(PARAM_TYPE) ?: ""

        requestData()
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    private fun requestData() {
        // The full-screen loading state appears only while no items are shown; otherwise the
        // refresh layout's own indicator covers progress.
        if (mAdapter!!.isEmpty()) {
            showLoading()
        }

        mViewModel.getCommunityData(mType, mCurrentPage, {
            onSuccess(it)
        }, {
            onError()
        })
    }

    private fun onSuccess(data: CommunityAllBean) {
        log("onSuccess: size: ${data.course?.size}", TAG)
        if (data.course.isNullOrEmpty()) {
            // A null list counts as a failure. An empty first page shows the empty state, and an
            // empty later page ends the paging, keeping the list.
            if (data.course == null) {
                onError()
            } else if (mCurrentPage > 1) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            } else {
                showEmpty("暂无帖子")
            }
            return
        }

        showContent()

        // For example, with totalPage 3, loading page 3 gives 3 >= 3 and disables further
        // load-more, while that page is still added below.
        if (mCurrentPage >= data.totalPage) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
        }

        if (mCurrentPage == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(true)
            mAdapter!!.setData(data.course)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
            mAdapter!!.addAllData(data.course)
        }

        // After page 1 loads the value becomes 2, so the next load-more asks for page 2.
        mCurrentPage++
    }

    private fun onError() {
        log("onError: ", TAG)
        // The error screen replaces the list only when nothing is shown. Otherwise the items stay,
        // and both refresh and load-more are finished as failed, since the failing request type
        // isn't tracked.
        if (mAdapter!!.isEmpty()) {
            showError()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(false)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommunityDeleteEvent(event: CommunityDeleteEvent) {
        log("onCommunityDeleteEvent: ", TAG)
        mAdapter?.removeData(event.bean)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommunityPublishSuccessEvent(event: CommunitySuccessEvent) {
        log("onCommunityPublishSuccessEvent: ", TAG)
        // A value of 2 or less means at most the first page has loaded, so the list is reloaded
        // from page 1; deeper paging is left untouched.
        if (mCurrentPage <= 2) {
            mCurrentPage = 1
            requestData()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommunityFocusSuccessEvent(event: CommunityFocusSuccessEvent) {
        log("onCommunityFocusSuccessEvent: ", TAG)
        // In the followed feed a follow change alters which posts belong, so the whole list
        // reloads. Other feeds only update the follow flag of that publisher's items, skipped when
        // the id is null or empty.
        if (mType == CommunityItemFragment.TYPE_FOCUS) {
            mCurrentPage = 1
            requestData()
        } else {
          val userId = event.userId
          if (!userId.isNullOrEmpty()) {
              mAdapter?.updateDataByPublishUserId(userId, event.focus)
          }
        }
    }
}
