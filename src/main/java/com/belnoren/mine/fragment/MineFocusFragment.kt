/*
 * Shows a paged list of focus or fans entries for one id, loaded through CommunityViewModel into a
 * RecyclerView. initView wires the list and listeners, then asks for page one. Each non-empty
 * success fills mData and advances mCurrentPage, while a failure leaves the page number as it was.
 * Load-more pulls, retry clicks and CommunityFocusSuccessEvent all go back through requestData,
 * and the event first resets paging to page one.
 */
package com.belnoren.mine.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.course.event.CommunityFocusSuccessEvent
import com.belnoren.course.viewmodel.CommunityViewModel
import com.belnoren.home.view.MineFocusItemView
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.view.PublicTitleBar
import com.belnoren.mine.bean.FocusFansAllBean
import com.belnoren.mine.bean.FocusFansBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.fragment_mine_focus.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFocusFragment : BaseFragment() {

    companion object {
        private const val TAG = "MineFocusFragment::"
        private const val PARAM_TYPE = "type"
        private const val PARAM_ID = "id"

        const val TYPE_FOCUS = "focus"
        const val TYPE_FANS = "fans"
        /**
         * Passes the list type and id as intent extras. requestData reads them back from the host
         * activity's intent and falls back to TYPE_FANS and an empty id when they are absent.
         */
        fun startActivity(context: Context, type: String, id: String) {
            context.startActivity(MineFocusFragment()) {
                it.putExtra(PARAM_TYPE, type)
                it.putExtra(PARAM_ID, id)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_focus
    }

    /**
     * Next page to request. It starts at 1 and only advances after a non-empty page arrives.
     */
    private var mCurrentPage = 1
    /**
     * Backing list read by the adapter. Page one replaces its contents and later pages append to
     * it.
     */
    private val mData: MutableList<FocusFansBean> = mutableListOf()
    private var mAdapter: FocusItemAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    /**
     * Scoped to the host activity, so fragments of that activity get the same instance. It is
     * first used in requestData, and activity!! throws if the fragment is detached by then.
     */
    private val mViewModel: CommunityViewModel by lazy {
        ViewModelProvider(activity!!).get(CommunityViewModel::class.java)
    }

    override fun initView() {
        super.initView()
        rv_mine_focus.adapter = FocusItemAdapter()
        rv_mine_focus.layoutManager = LinearLayoutManager(context)
        initListener()
        requestData()
    }

    override fun initData() {
        super.initData()

    }


    override fun needRegisterEvent(): Boolean {
        return true
    }

    private fun initListener() {
        // Pull-to-refresh is switched off here, so the refresh listener below only runs if
        // refreshing is enabled elsewhere; it restarts from page one.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setEnableLoadMore(true)
        title_bar.setBackOnClickListener {
            finish()
        }
        refresh_layout.setOnLoadMoreListener {
            log("initListener: ", TAG)
            requestData()
        }
        refresh_layout.setOnRefreshListener {
            mCurrentPage = 1
            requestData()
        }

    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    private fun requestData() {
        // The full loading state shows only while nothing is listed. A reload after an event
        // therefore keeps the current items visible until the new first page replaces them.
        if (mData.isEmpty()) {
            showLoading()
        }
        mViewModel.getFocusData(activity?.intent?.getStringExtra(PARAM_TYPE)?:TYPE_FANS,
            mCurrentPage,activity?.intent?.getStringExtra(PARAM_ID)?:"",
            {
                onSuccess(it)
            },
            {
                onError()
            })
    }

    fun onSuccess(data: FocusFansAllBean?) {
        log("onSuccess: size: ${data?.course?.size}", TAG)
        // A missing list counts as a failure. An empty first page clears everything already shown
        // and switches to the empty state, and an empty later page ends the paging, keeping the list.
        if (data?.course.isNullOrEmpty()) {
            if (data == null) {
                if (data?.course == null) {
                    onError()
                } else {
                    showEmpty()
                }
            } else if (mCurrentPage > 1) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                log("showEmpty: ", TAG)
                mData.clear()
                rv_mine_focus.adapter?.notifyDataSetChanged()
                showEmpty()
            }
        } else {
            if (mData.isEmpty()) {
                showContent()
            }
            if (data != null) {
                // For example, with totalPage 3 the third page marks paging as finished and its
                // items are still added below.
                if (mCurrentPage >= data.totalPage) {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                }
            }
            if (mCurrentPage == 1) {
                refresh_layout.finishRefresh(true)
                mData.clear()
                data?.course?.let { mData.addAll(it) }
                rv_mine_focus.adapter?.notifyDataSetChanged()

            } else {
                refresh_layout.finishLoadMore(true)
                data?.course?.let {
                    mData.addAll(it)
                    // The inserted range starts at the old size: 20 listed items plus a page of 10
                    // gives start 20 and count 10.
                    rv_mine_focus.adapter?.notifyItemRangeInserted(
                        mData.size - data.course.size, data.course.size)
                }
            }
            mCurrentPage++
        }
    }

    fun onError() {
        log("onError: ", TAG)
        // With items on screen the list stays and only the pull indicators stop as failed.
        // mCurrentPage is unchanged, so the next pull requests the same page again.
        if (mData.isEmpty()) {
            showError()
        } else {
            refresh_layout.finishRefresh(false)
            refresh_layout.finishLoadMore(false)
        }
    }


    inner class FocusItemAdapter : RecyclerView.Adapter<FocusItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FocusItemViewHolder {
            return FocusItemViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_mine_focus_item,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: FocusItemViewHolder, position: Int) {
            // Positions map straight onto mData, so the list and the adapter notifications above
            // must change together.
            holder.bind(mData[position])

        }

        override fun getItemCount(): Int {
            return mData.size
        }

    }

    class FocusItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: FocusFansBean) {
            // Binding only happens when the inflated item is a MineFocusItemView. Any other view
            // is left as it was inflated.
            if (itemView is MineFocusItemView) {
                (itemView as MineFocusItemView).setData(bean)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommunityFocusSuccessEvent(event: CommunityFocusSuccessEvent) {
        log("onCommunityFocusSuccessEvent: ", TAG)
        // Resetting to page one makes the next success replace the whole list instead of appending
        // to it.
        mCurrentPage = 1
        requestData()

    }

}
