/*
 * Shows one order taken from the hosting activity's intent. initData fills the picture, title,
 * time, location, price, id and the order and pay times. refreshView then sets the header, icon,
 * pay button and pay-time row from the order status, and a when on the order type sets which time
 * and location rows show and how they are labelled. mData keeps the order so the pay button's
 * handler can pass its fields to PayFragment.startActivity. Every view lookup goes through
 * requireView(), so initView and initData only work once the layout is inflated.
 */
package com.belnoren.mine.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.RoundedCornersTransform
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.TimeUtils
import com.belnoren.middle.extensions.log
import com.belnoren.middle.utils.ResUtils
import com.belnoren.middle.view.PublicTitleBar
import com.belnoren.mine.bean.OrderBean

class OrderDetailFragment : BaseFragment() {

    companion object {
        /**
         * Prefix passed to log so this screen's messages can be told apart.
         */
        private const val TAG = "OrderDetailFragment::"
        /**
         * Intent extra key for the OrderBean parcelable; initData reads it from the activity's
         * intent, not from fragment arguments.
         */
        const val PARAM_DATA = "param_data"
    }

    /**
     * Null until initData reads the intent; onPayNowClick does nothing while it is null.
     */
    private var mData: OrderBean? = null

    /**
     * Scoped to the hosting activity, so it is shared with that activity's other fragments; the
     * first access throws through activity!! if the fragment is not attached.
     */
    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(activity!!).get(HomeViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, which a fragment receives before its view is created.
        setLightStatusBar()
    }

    override fun initView() {
        super.initView()
        // initListener finds the title bar through requireView(), so it needs the layout already
        // inflated.
        initListener()
    }

    override fun initData() {
        super.initData()
        // A detached fragment or an intent without the extra both give null here.
        val data = activity?.intent?.getParcelableExtra<OrderBean>(PARAM_DATA)
        log("initData: $data", TAG)
        mData = data
        // Without an order there is nothing to show, so finish() is called and the method returns
        // before any field of data is read.
        if (data == null) {
            finish()
            return
        }
        // The load is tied to this fragment's lifecycle; the placeholder drawable shows until the
        // image is ready, and corners are rounded by the public_bg_corner dimension.
        Glide.with(this).load(data.orderDetailVO.picUrl).placeholder(R.drawable.shape_public_place_holder_bg)
            .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
            .into(requireView().findViewById<ImageView>(R.id.iv_order_icon))
        requireView().findViewById<TextView>(R.id.tv_order_title).text = data.orderDetailVO.name
        // These rows are filled for every order type; cases 2 and 3 below write the same values
        // again along with their labels.
        requireView().findViewById<TextView>(R.id.tv_order_exam_time_desc).text =
            TimeUtils.getExamShowTime(data.orderDetailVO.startTime, data.orderDetailVO.endTime)
        requireView().findViewById<TextView>(R.id.tv_order_exam_location_desc).text = data.orderDetailVO.address
        // The price is joined to the yuan sign as text, so an orderPrice of 99 shows "￥99".
        requireView().findViewById<TextView>(R.id.tv_order_detail_cost).text = "￥" + data.orderPrice
        requireView().findViewById<TextView>(R.id.tv_order_detail_num).text = data.orderId

        // Both times use TimeUtils' shared default format; payTime is formatted even when status
        // "1" later hides its row.
        val orderTime = TimeUtils.getDefaultFormat().format(data.orderTime)
        val payTime = TimeUtils.getDefaultFormat().format(data.payTime)
        requireView().findViewById<TextView>(R.id.tv_order_detail_time).text = orderTime
        requireView().findViewById<TextView>(R.id.tv_order_pay_detail_time).text = payTime
        // refreshView matches the strings "1", "2" and "3", so the status is turned into text
        // first; a status of 2 becomes "2" and shows the completed header, and any other value
        // leaves the header as the layout has it.
        refreshView("${data.orderStatus}")
        // 2：活动 3：考试
        when (data.orderType) {
            // Type 1 hides both rows; a type other than 1, 2 or 3 leaves their visibility as the
            // layout sets it.
            1 -> {
                requireView().findViewById<LinearLayout>(R.id.ll_order_exam_time).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_order_exam_location).visibility = View.GONE
            }

            2 -> {
                requireView().findViewById<LinearLayout>(R.id.ll_order_exam_time).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_order_exam_location).visibility = View.VISIBLE
                // The same two rows serve activity and exam orders, so their labels are rewritten
                // for each type.
                requireView().findViewById<TextView>(R.id.tv_order_exam_time_title).text = "活动时间："
                requireView().findViewById<TextView>(R.id.tv_order_exam_location_title).text = "活动地点："
                requireView().findViewById<TextView>(R.id.tv_order_exam_time_desc).text =
                    TimeUtils.getExamShowTime(data.orderDetailVO.startTime, data.orderDetailVO.endTime)
                requireView().findViewById<TextView>(R.id.tv_order_exam_location_desc).text =
                    data.orderDetailVO.address
            }

            3 -> {
                requireView().findViewById<LinearLayout>(R.id.ll_order_exam_time).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_order_exam_location).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_order_exam_time_title).text = "考试时间："
                requireView().findViewById<TextView>(R.id.tv_order_exam_location_title).text = "地点："
                requireView().findViewById<TextView>(R.id.tv_order_exam_time_desc).text =
                    TimeUtils.getExamShowTime(data.orderDetailVO.startTime, data.orderDetailVO.endTime)
                requireView().findViewById<TextView>(R.id.tv_order_exam_location_desc).text =
                    data.orderDetailVO.address
            }
        }
    }

    /**
     * The title bar's back button closes the screen through finish().
     */
    private fun initListener() {
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setBackOnClickListener {
            finish()
        }
    }

    /**
     * Each known status sets the left header text and colour, the right header text, the icon and
     * its tint from one colour resource, and toggles the pay button and the pay-time row; status
     * "1" shows the button and hides the pay time, "2" and "3" do the reverse.
     */
    private fun refreshView(status: String?) {
        when (status) {
            "1" -> {
                requireView().findViewById<TextView>(R.id.tv_order_detail_title_left).text = "待付款"
                requireView().findViewById<TextView>(R.id.tv_order_detail_title_left)
                    .setTextColor(ResUtils.getColor(R.color.order_desc_pending_text_color))
                requireView().findViewById<TextView>(R.id.tv_order_detail_title_right).text = "订单待付款"
                requireView().findViewById<TextView>(R.id.tv_order_detail_pay_now).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_order_detail_pay_time_title).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_order_pay_detail_time).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_order_detail_title_icon)
                    .setImageResource(R.mipmap.icon_order_not_pay)
                requireView().findViewById<ImageView>(R.id.iv_order_detail_title_icon)
                    .setImageTintList(ColorStateList.valueOf(ResUtils.getColor(R.color.order_desc_pending_text_color)))
                // The click handler is attached only here, the one status that shows the button.
                requireView().findViewById<TextView>(R.id.tv_order_detail_pay_now).setOnClickListener {
                    onPayNowClick()
                }
            }
            "2" -> {
                requireView().findViewById<TextView>(R.id.tv_order_detail_title_left).text = "已完成"
                requireView().findViewById<TextView>(R.id.tv_order_detail_title_left)
                    .setTextColor(ResUtils.getColor(R.color.order_desc_done_text_color))
                requireView().findViewById<TextView>(R.id.tv_order_detail_title_right).text = "订单已完成"
                requireView().findViewById<TextView>(R.id.tv_order_detail_pay_now).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_order_detail_pay_time_title).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_order_pay_detail_time).visibility = View.VISIBLE
                // This row is the pay time for completed orders and the cancel time for cancelled
                // ones, but its value is always data.payTime set in initData.
                requireView().findViewById<TextView>(R.id.tv_order_detail_pay_time_title).text = "付款时间"
                requireView().findViewById<ImageView>(R.id.iv_order_detail_title_icon)
                    .setImageResource(R.mipmap.icon_order_done)
                requireView().findViewById<ImageView>(R.id.iv_order_detail_title_icon)
                    .setImageTintList(ColorStateList.valueOf(ResUtils.getColor(R.color.order_desc_done_text_color)))
            }
            "3" -> {
                requireView().findViewById<TextView>(R.id.tv_order_detail_title_left).text = "已取消"
                requireView().findViewById<TextView>(R.id.tv_order_detail_title_left)
                    .setTextColor(ResUtils.getColor(R.color.order_desc_cancel_text_color))
                requireView().findViewById<TextView>(R.id.tv_order_detail_title_right).text = "订单已取消"
                requireView().findViewById<TextView>(R.id.tv_order_detail_pay_now).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_order_detail_pay_time_title).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_order_pay_detail_time).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_order_detail_pay_time_title).text = "取消时间"
                requireView().findViewById<ImageView>(R.id.iv_order_detail_title_icon)
                    .setImageResource(R.mipmap.icon_order_cancel)
                requireView().findViewById<ImageView>(R.id.iv_order_detail_title_icon)
                    .setImageTintList(ColorStateList.valueOf(ResUtils.getColor(R.color.order_desc_cancel_text_color)))
            }
            else -> {

            }
        }
    }

    /**
     * Passes the goods id, type, name, picture, start and end times, price and address to
     * PayFragment.startActivity, with type and price turned into text; returns at once if mData is
     * null.
     */
    private fun onPayNowClick() {
        val fData = mData ?: return
        PayFragment.startActivity(
            requireContext(),
            fData.goodsId,
            "${fData.orderType}",
            fData.orderDetailVO.name, fData.orderDetailVO.picUrl, fData.orderDetailVO.startTime,
            fData.orderDetailVO.endTime, "${fData.orderPrice}", fData.orderDetailVO.address
        )
    }
}
