/*
 * Shows one paged, type-filtered list of orders with pull-to-refresh and load-more. The type from
 * the arguments and a page counter go to the activity-scoped UserViewModel. Its success callback
 * merges each page into mData, which the inner adapter reads directly. Its error callback either
 * shows the full error page or just stops the refresh layout's spinners. Pull-to-refresh and both
 * events reset the counter to page 1 before requesting, and retry repeats the request as it
 * stands.
 */
package com.belnoren.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.home.event.OrderRefreshEvent
import com.belnoren.home.view.OrderItemView
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.mine.bean.OrderAllBean
import com.belnoren.mine.bean.OrderBean
import com.belnoren.mine.event.PaySuccessEvent
import com.belnoren.mine.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.fragment_order_item.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderItemFragment : BaseFragment() {

    /**
     * Backing list for the adapter; it is cleared only when page 1 comes back, so a failed reload
     * keeps the old rows on screen.
     */
    private val mData = mutableListOf<OrderBean>()

    /**
     * Next page to request, starting at 1; it advances only after a non-empty page arrives, so a
     * failed or empty load-more asks for the same page again.
     */
    private var mCurrentPage: Int = 1

    /**
     * Scoped to the host activity, so it must first be read while the fragment is attached, and
     * fragments of that activity share one instance.
     */
    private val mViewModel: UserViewModel by lazy {
        ViewModelProvider(activity!!)[UserViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun initView() {
        super.initView()
        rv_order_item.adapter = OrderItemAdapter()
        rv_order_item.layoutManager = LinearLayoutManager(context)
        initListener()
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
        // The full-screen loading state appears only when nothing is listed yet; refresh and
        // load-more rely on the refresh layout's own indicators.
        if (mData.isEmpty()) showLoading()
        val type = arguments?.getString(PARAM_TYPE).orEmpty()
        mViewModel.getOrderInfo(
            mCurrentPage,
            type,
            this::onSuccess,
            this::onError
        )
    }

    private fun onSuccess(data: OrderAllBean) {
        log("onSuccess: size: ${data.course?.size}", TAG)
        // A null course list is handled as a failed request, while an empty first page means there
        // are no orders and an empty later page that there are no more.
        if (data.course.isNullOrEmpty()) {
            if (data.course == null) {
                onError()
            } else if (mCurrentPage > 1) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                refresh_layout.finishRefresh(true)
                mData.clear()
                rv_order_item.adapter?.notifyDataSetChanged()
                showEmpty("暂无订单信息")
            }
        } else {
            if (mData.isEmpty()) {
                showContent()
            }
            // Compared before the increment: with totalPage 3, receiving page 3 disables further
            // load-more and leaves the counter at 4.
            if (mCurrentPage >= data.totalPage) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            if (mCurrentPage == 1) {
                refresh_layout.finishRefresh(true)
                mData.clear()
                mData.addAll(data.course!!)
                rv_order_item.adapter?.notifyDataSetChanged()
            } else {
                refresh_layout.finishLoadMore(true)
                mData.addAll(data.course!!)
                // Start index is the old size: 10 rows plus a page of 10 gives size 20, so rows 10
                // to 19 are reported as inserted.
                rv_order_item.adapter?.notifyItemRangeInserted(
                    mData.size - data.course!!.size,
                    data.course!!.size
                )
            }
            mCurrentPage += 1
        }
    }

    private fun onError() {
        log("onError: ", TAG)
        // With nothing shown, a failure swaps in the error view, whose retry repeats the same
        // page; otherwise the rows stay and both spinners stop as failed.
        if (mData.isEmpty()) {
            showError()
        } else {
            refresh_layout.finishRefresh(false)
            refresh_layout.finishLoadMore(false)
        }
    }

    private fun initListener() {
        // Load-more reuses the current counter, which already points one past the last page
        // loaded.
        refresh_layout.setOnLoadMoreListener {
            log("initListener: ", TAG)
            requestData()
        }

        refresh_layout.setOnRefreshListener {
            mCurrentPage = 1
            requestData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderRefreshEvent(event: OrderRefreshEvent) {
        log("onOrderRefreshEvent: ", TAG)
        mCurrentPage = 1;
        requestData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessEvent(event: PaySuccessEvent) {
        log("onPaySuccessEvent: ", TAG)
        mCurrentPage = 1;
        requestData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_item
    }

    override fun needRegisterEvent(): Boolean {
        return true
    }

    inner class OrderItemAdapter() : RecyclerView.Adapter<OrderItemViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): OrderItemViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.layout_order_item, parent, false)
            return OrderItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: OrderItemViewHolder, position: Int) {
            holder.bind(mData[position])
        }

        override fun getItemCount(): Int {
            return mData.size
        }
    }

    inner class OrderItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {


        fun bind(data: OrderBean) {
            // Only a root view that is an OrderItemView receives the data and this fragment; any
            // other root stays as inflated.
            if (itemView is OrderItemView) {
                (itemView as OrderItemView).setData(data, this@OrderItemFragment)
            }
        }
    }

    companion object {
        private const val PARAM_TYPE = "type"

        private const val TAG = "OrderItemFragment::"

        const val TYPE_ALL = ""

        const val TYPE_PENDING = "1"

        const val TYPE_DONE = "2"

        const val TYPE_CANCEL = "3"

        /**
         * The type is read back by requestData on every request, so each instance keeps one filter
         * for its lifetime.
         */
        fun newInstance(type: String): OrderItemFragment {
            val fragment = OrderItemFragment()
            val args = Bundle()
            args.putString(PARAM_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

}
