/*
 * Shows one user's personal page: a header with avatar, name and the fans, concern and dynamic
 * counts, above a paged list of that user's community posts. startActivity passes the user id as
 * an intent extra, and onCreate reads it back and closes the screen when it is missing. initData
 * asks an activity-scoped CommunityViewModel for the first list page and for the header. List
 * results come back to onSuccess or onError, which switch the state layout and drive the paging of
 * the refresh layout. Main-thread EventBus handlers remove deleted posts, update focus state and
 * reload the header counts.
 */
package com.belnoren.course.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.course.adapter.CommunityAdapter
import com.belnoren.course.bean.CommunityAllBean
import com.belnoren.course.event.CommunityDeleteEvent
import com.belnoren.course.event.CommunityFocusSuccessEvent
import com.belnoren.course.viewmodel.CommunityViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity as startFragmentActivity
import com.belnoren.middle.extensions.toIntSafe
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.ResUtils
import com.belnoren.mine.fragment.MineFocusFragment
import kotlinx.android.synthetic.main.fragment_personal_page.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalPageFragment : BaseFragment() {
    companion object {
        const val PARAM_ID = "param_id"
        private const val TAG = "PersonalPageFragment::"

        /**
         * The screen opens through the aliased startActivity extension, with the id stored under
         * PARAM_ID, the key that onCreate reads.
         */
        fun startActivity(context: Context, id: String) {
            log("startActivity: id: $id", TAG)
            startFragmentActivity(context, PersonalPageFragment()) {
                it.putExtra(PARAM_ID, id)
            }
        }
    }

    private var mId = ""
    /**
     * Scoped to the host activity, so other fragments in that activity share this model;
     * activity!! means the first access must happen while the fragment is attached.
     */
    private val mViewModel by lazy {
        ViewModelProvider(activity!!).get(
            CommunityViewModel::class.java
        )
    }

    private var mAdapter: CommunityAdapter? = null
    /**
     * Holds the next page to request: it starts at 1, onSuccess increments it after each non-empty
     * page, and a refresh resets it to 1 so the next result replaces the list.
     */
    private var mCurrentPage = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_personal_page
    }

    override fun needRegisterEvent(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mId = activity?.intent?.getStringExtra(PARAM_ID) ?: ""
        log("onCreate: $mId", TAG)
        // With no id there is nothing to load, so the screen closes at once.
        if (mId.isEmpty()) {
            finish()
        }
    }

    override fun initView() {
        super.initView()

        mAdapter = CommunityAdapter(activity!!)
        rv_community_item.adapter = mAdapter
        rv_community_item.layoutManager = LinearLayoutManager(getContext())

        initListener()
    }

    private fun initListener() {
        // Pull-to-refresh is switched off, so paging runs through load-more, which requests
        // mCurrentPage, already one past the last loaded page.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setOnLoadMoreListener {
            log("initListener: ", TAG)
            requestData()
        }
        refresh_layout.setOnRefreshListener {
            mCurrentPage = 1
            requestData()
        }

        title_bar.setBackOnClickListener { finish() }
        // cl1 opens the fans list and cl2 the focus list of this same user, both through
        // MineFocusFragment with mId.
        cl1.setOnClickListener { MineFocusFragment.startActivity(activity!!, "fans", mId) }
        cl2.setOnClickListener { MineFocusFragment.startActivity(activity!!, "focus", mId) }

        cl1.handleTouchDefault()
        cl2.handleTouchDefault()
    }

    override fun initData() {
        super.initData()
        requestData()
        requestHeaderData()
    }

    private fun requestHeaderData() {
        // userInfo may be null, which leaves the name and avatar unset; the error toast falls back
        // to the generic network error text when the message is null or empty.
        mViewModel.getStatisticsData(mId, { it ->
            Glide.with(this)
                .load(it.userInfo?.headImg)
                .placeholder(R.mipmap.icon_default_avatar)
                .into(iv_avatar)
            tv_nick_name.text = it.userInfo?.userName
            tv_fans_num.text = it.fans.toString()
            tv_focus_num.text = it.concern.toString()
            tv_trend_num.text = it.dynamic.toString()
        }, {
            toast(activity, if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
        })
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    private fun requestData() {
        // The full-page loading view appears only while no item is listed; later pages rely on the
        // load-more footer instead.
        if (mAdapter!!.isEmpty()) {
            showLoading()
        }
        mViewModel.getCommunityInfoData(
            mId.toIntSafe(),
            mCurrentPage,
            ::onSuccess,
            ::onError
        )
    }

    fun onSuccess(data: CommunityAllBean) {
        log("onSuccess: size: ${data.course?.size}", TAG)
        // A missing list is handled as a failure, while an empty first page shows the empty state
        // and an empty later page ends the paging, keeping the list.
        if (data.course.isNullOrEmpty()) {
            if (data.course == null) {
                onError()
            } else if (mCurrentPage > 1) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                log("showEmpty: ", TAG)
                state_layout.visibility = View.VISIBLE
                showEmpty()
            }
        } else {
            if (mAdapter!!.isEmpty()) {
                state_layout.visibility = View.GONE
                showContent()
            }
            // For example, with totalPage 3, page 3 arrives while mCurrentPage is still 3, so
            // load-more closes before the counter moves to 4.
            if (mCurrentPage >= data.totalPage) refresh_layout.finishLoadMoreWithNoMoreData()
            // Page 1 (first load or refresh) replaces the adapter data, and later pages append to
            // it.
            if (mCurrentPage == 1) {
                refresh_layout.finishRefresh(true)
                mAdapter!!.setData(data.course)
            } else {
                refresh_layout.finishLoadMore(true)
                mAdapter!!.addAllData(data.course)
            }
            mCurrentPage++
        }
    }

    fun onError() {
        log("onError: ", TAG)
        // An empty list gets the full error view, whose retry requests the same mCurrentPage
        // again; otherwise the list stays and only the pending refresh or load-more is ended as
        // failed.
        if (mAdapter!!.isEmpty()) {
            state_layout.visibility = View.VISIBLE
            showError()
        } else {
            refresh_layout.finishRefresh(false)
            refresh_layout.finishLoadMore(false)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommunityDeleteEvent(event: CommunityDeleteEvent) {
        log("onCommunityDeleteEvent: ", TAG)
        mAdapter?.removeData(event.bean)
        log("onCommunityDeleteEvent: size: " + mAdapter?.data?.size, TAG)

        // Removing the last post switches to the empty view, and the header reload brings the
        // counts in line with the deletion.
        if (mAdapter?.data?.size == 0) {
            state_layout.visibility = View.VISIBLE
            showEmpty()
        }

        requestHeaderData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommunityFocusSuccessEvent(event: CommunityFocusSuccessEvent) {
        log("onCommunityFocusSuccessEvent: ", TAG)
        event.userId?.let {
            // Inside let, it is already non-null, so this check only skips an empty id.
            if (it.isNullOrEmpty()) return@let
            mAdapter?.updateDataByPublishUserId(it, event.focus)
        }
        // The header is reloaded so the fans and concern counts reflect the focus change.
        requestHeaderData()
    }

}
