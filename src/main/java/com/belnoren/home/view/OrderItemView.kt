/*
 * A list row for one order. setData stores the order and the optional parent fragment, fills the
 * text and image views, and lets refreshView switch the status label and action bar by
 * orderStatus. A tap on the row opens the order detail screen. For pending orders, the pay button
 * forwards the order fields to PayFragment. The cancel button goes through the shared
 * HomeViewModel, shows a toast, and posts OrderRefreshEvent so lists can reload. The loading
 * dialog is shown and dismissed only when a parent fragment was supplied.
 */
package com.belnoren.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.event.OrderRefreshEvent
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.RoundedCornersTransform
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.TimeUtils
import com.belnoren.middle.extensions.getActivity
import com.belnoren.middle.extensions.getSafe
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.ResUtils
import com.belnoren.mine.bean.OrderBean
import com.belnoren.mine.fragment.OrderDetailFragment
import com.belnoren.mine.fragment.PayFragment
import com.weizi.powanimator.PowAnimator
import org.greenrobot.eventbus.EventBus

class OrderItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Created on first use, which is the first cancel. When the context resolves to an activity,
     * the row shares that activity's HomeViewModel. Otherwise it gets a standalone instance that
     * is not shared with anything.
     */
    private val mViewModel: HomeViewModel by lazy {
        if (context.getActivity() == null) {
            HomeViewModel()
        } else {
            ViewModelProvider(context.getActivity()!!).get(HomeViewModel::class.java)
        }
    }

    private var mData: OrderBean? = null
    /**
     * Optional. When it is null, cancelling runs without a loading dialog.
     */
    private var mParentFragment: BaseFragment? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {
        PowAnimator.useAt(this).touch().setScale(1f).handleTouchOf(this)
        setOnClickListener {
            mData?.let { _ ->
                startActivity(this@OrderItemView, OrderDetailFragment()) {
                    // Null address, time and payment fields are replaced in place through getSafe
                    // before the bean is put into the intent. This changes the stored mData object
                    // itself, so the row keeps the replaced values afterwards.
                    mData!!.orderDetailVO.address = mData!!.orderDetailVO.address.getSafe()
                    mData!!.orderDetailVO.endTime = mData!!.orderDetailVO.endTime.getSafe()
                    mData!!.orderDetailVO.startTime = mData!!.orderDetailVO.startTime.getSafe()
                    mData!!.paymentId = mData!!.paymentId.getSafe()
                    it.putExtra("param_data", mData!!)
                }
            }
        }
    }

    fun setData(data: OrderBean, parentFragment: BaseFragment? = null) {
        data.let {
            mData = it
            mParentFragment = parentFragment
            findViewById<TextView>(R.id.tv_order_num).text = "订单号：${it.orderId}"
            Glide.with(this).load(it.orderDetailVO.picUrl)
                .placeholder(R.drawable.shape_public_place_holder_bg)
                .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
                .into(findViewById<ImageView>(R.id.iv_order_icon))
            findViewById<TextView>(R.id.tv_order_title).text = it.orderDetailVO.name
            findViewById<TextView>(R.id.tv_order_exam_time_desc).text =
                TimeUtils.getExamShowTime(it.orderDetailVO.startTime, it.orderDetailVO.endTime)
            findViewById<TextView>(R.id.tv_order_exam_location_desc).text = it.orderDetailVO.address
            // The status number is compared as a string, so orderStatus 1 becomes "1" and takes
            // the pending branch.
            refreshView(it.orderStatus.toString())
            findViewById<TextView>(R.id.tv_order_cost_desc).text = "￥${it.orderPrice}"
        }
    }

    // Order status: "1" awaiting payment, "2" completed, "3" cancelled
    private fun refreshView(type: String) {
        // Any status other than "1", "2" or "3" changes nothing. A reused row then keeps the
        // label, colour and action-bar visibility from the order it showed before.
        when (type) {
            "1" -> {
                findViewById<TextView>(R.id.tv_order_desc).text = "待付款"
                findViewById<TextView>(R.id.tv_order_desc).setTextColor(ResUtils.getColor(R.color.order_desc_pending_text_color))
                findViewById<View>(R.id.view_content_bottom_line).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_order_action).visibility = View.VISIBLE
                // Listeners and touch animations are attached again each time a pending order is
                // bound. For completed or cancelled orders, the old listeners stay attached but
                // their bar is hidden.
                findViewById<TextView>(R.id.tv_order_pay_now).setOnClickListener { onPayNowClick() }
                findViewById<TextView>(R.id.tv_order_pay_cancel).setOnClickListener { onCancelClick() }
                PowAnimator.useAt(findViewById<TextView>(R.id.tv_order_pay_now))
                    .touch().setScale(1f)
                    .handleTouchOf(findViewById<TextView>(R.id.tv_order_pay_now))
                PowAnimator.useAt(findViewById<TextView>(R.id.tv_order_pay_cancel))
                    .touch().setScale(1f)
                    .handleTouchOf(findViewById<TextView>(R.id.tv_order_pay_cancel))
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_order_desc).text = "已完成"
                findViewById<TextView>(R.id.tv_order_desc).setTextColor(ResUtils.getColor(R.color.order_desc_done_text_color))
                findViewById<View>(R.id.view_content_bottom_line).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_order_action).visibility = View.GONE
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_order_desc).text = "已取消"
                findViewById<TextView>(R.id.tv_order_desc).setTextColor(ResUtils.getColor(R.color.order_desc_cancel_text_color))
                findViewById<View>(R.id.view_content_bottom_line).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_order_action).visibility = View.GONE
            }
        }
    }

    private fun onCancelClick() {
        mData ?: return
        mParentFragment?.showLoadingDialog(false)
        // On success, the row posts OrderRefreshEvent and does not change its own status. The list
        // is expected to reload in response.
        mViewModel.cancelOrder(mData!!.orderId, {
            context.toast("取消成功")
            EventBus.getDefault().post(OrderRefreshEvent())
            mParentFragment?.dismissLoadingDialog()
        }, {
            // An empty or null error message falls back to the generic network-error string.
            context.toast(if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
            mParentFragment?.dismissLoadingDialog()
        })
    }

    private fun onPayNowClick() {
        mData ?: return
        // orderType and orderPrice are converted to strings here. The remaining arguments are
        // passed exactly as they are stored on the order.
        PayFragment.startActivity(
            context,
            mData!!.goodsId,
            mData!!.orderType.toString(),
            mData!!.orderDetailVO.name,
            mData!!.orderDetailVO.picUrl,
            mData!!.orderDetailVO.startTime,
            mData!!.orderDetailVO.endTime,
            mData!!.orderPrice.toString(),
            mData!!.orderDetailVO.address
        )
    }

}
