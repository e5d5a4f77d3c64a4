/*
 * Shows an order confirmation screen for a course, activity or exam item, then places the order
 * and pays for it through EasyPay with either WeChat Pay or Alipay. The companion startActivity
 * packs the item details into intent extras. initView copies them into the private fields, and
 * refreshView fills the layout according to mType. When the pay button is clicked,
 * HomeViewModel.getOrderInfo is called with those fields and the chosen channel. The returned
 * doPay string then goes to onWechatPay as parsed JSON or to onAliPay unchanged. mIsWeChatPay is
 * shared state: the two channel rows set it and the pay flow reads it.
 */
package com.belnoren.mine.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.bean.CourseRequestBean
import com.belnoren.home.bean.WechatParamBean
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.RoundedCornersTransform
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.TimeUtils
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.ResUtils
import com.belnoren.middle.view.PublicTitleBar
import com.belnoren.mine.event.PaySuccessEvent
import com.belnoren.net.GsonManager
import com.xgr.alipay.alipay.AliPay
import com.xgr.alipay.alipay.AlipayInfoImpli
import com.xgr.easypay.EasyPay
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import com.xgr.wechatpay.wxpay.WXPayInfoImpli
import org.greenrobot.eventbus.EventBus

class PayFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_pay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }
    private val mViewModel : HomeViewModel by lazy {
        // Scoped to the host activity, so any fragment in the same activity gets this same
        // HomeViewModel; the fragment must be attached when it is first used.
        ViewModelProvider(activity!!).get(HomeViewModel::class.java) }
    override fun initView() {
        super.initView()
        // Listeners are set up before the extras are read, which works because every listener
        // reads the fields only when clicked.
        initListener()
        // A missing extra becomes an empty string, except mIsMine, which falls back to "1".
        mId = activity?.intent?.getStringExtra(PARAM_GOODS_ID) ?: ""
        mType = activity?.intent?.getStringExtra(PARAM_TYPE) ?: ""
        mTitle = activity?.intent?.getStringExtra(PARAM_TITLE) ?: ""
        mIcon = activity?.intent?.getStringExtra(PARAM_ICON) ?: ""
        mStartTime = activity?.intent?.getStringExtra(PARAM_START_TIME) ?: ""
        mEndTime = activity?.intent?.getStringExtra(PARAM_END_TIME) ?: ""
        mPrice = activity?.intent?.getStringExtra(PARAM_PRICE) ?: ""
        mAddress = activity?.intent?.getStringExtra(PARAM_ADDR) ?: ""
        val list = activity?.intent?.getStringArrayListExtra(PARAM_PROJECT)
        // A null or empty list leaves mProject empty; otherwise its entries are appended.
        if (!list.isNullOrEmpty()) {
            mProject.addAll(list)
        }
        mName = activity?.intent?.getStringExtra(PARAM_NAME) ?: ""
        mIdCard = activity?.intent?.getStringExtra(PARAM_ID_CARD) ?: ""
        mLevel = activity?.intent?.getStringExtra(PARAM_LEVEL) ?: ""
        mIsMine = activity?.intent?.getStringExtra(PARAM_IS_MINE) ?: "1"
        log("initView: id: $mId", TAG)
        refreshView()
    }

    private fun refreshView() {
        requireView().findViewById<TextView>(R.id.tv_order_title).text = mTitle
        Glide.with(this)
            .load(mIcon)
            .placeholder(R.drawable.shape_public_place_holder_bg)
            .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
            .into(requireView().findViewById<ImageView>(R.id.iv_order_icon))
        // Only "1", "2" and "3" are handled; for any other mType only the title text and icon are
        // set, and everything else keeps its layout defaults.
        if (mType == "1") {
            requireView().findViewById<TextView>(R.id.tv_order_course_price).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_order_exam_time).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_order_exam_location).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_order_exam_price).visibility = View.GONE
            requireView().findViewById<PublicTitleBar>(R.id.title_bar).setTitle("购买课程")
            // The price string is shown as received with a yuan sign in front, so "99.00" is
            // displayed as "￥99.00".
            requireView().findViewById<TextView>(R.id.tv_order_course_price).text = "￥$mPrice"
        } else if (mType == "2") {
            requireView().findViewById<PublicTitleBar>(R.id.title_bar).setTitle("购买活动")
            requireView().findViewById<TextView>(R.id.tv_order_course_price).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_order_exam_time).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_order_exam_location).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_order_exam_price).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_order_exam_price_desc).text = "￥$mPrice"
            requireView().findViewById<TextView>(R.id.tv_order_exam_time_title).text = "活动时间："
            requireView().findViewById<TextView>(R.id.tv_order_exam_location_title).text = "活动地点："
            // The start and end strings are combined by TimeUtils.getExamShowTime into a single
            // displayed value.
            requireView().findViewById<TextView>(R.id.tv_order_exam_time_desc).text =
                TimeUtils.getExamShowTime(mStartTime, mEndTime)
            requireView().findViewById<TextView>(R.id.tv_order_exam_location_desc).text = mAddress
        } else if (mType == "3") {
            requireView().findViewById<PublicTitleBar>(R.id.title_bar).setTitle("购买考级")
            requireView().findViewById<TextView>(R.id.tv_order_course_price).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_order_exam_time).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_order_exam_location).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_order_exam_price).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_order_exam_price_desc).text = "￥$mPrice"
            requireView().findViewById<TextView>(R.id.tv_order_exam_time_title).text = "考试时间："
            requireView().findViewById<TextView>(R.id.tv_order_exam_location_title).text = "地点："
            requireView().findViewById<TextView>(R.id.tv_order_exam_time_desc).text =
                TimeUtils.getExamShowTime(mStartTime, mEndTime)
            requireView().findViewById<TextView>(R.id.tv_order_exam_location_desc).text = mAddress
        }
    }

    private fun initListener() {
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setBackOnClickListener {
            finish()
        }
        // The checkboxes ignore direct taps, so the selection can only change through the row
        // click handlers, which keeps both boxes in step with mIsWeChatPay.
        requireView().findViewById<CheckBox>(R.id.cb_we_chat).isClickable = false
        requireView().findViewById<CheckBox>(R.id.cb_ali).isClickable = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_we_chat).handleTouchDefault()
        requireView().findViewById<ConstraintLayout>(R.id.cl_ali).handleTouchDefault()
        requireView().findViewById<TextView>(R.id.tv_order_detail_pay_now).handleTouchDefault()
        requireView().findViewById<ConstraintLayout>(R.id.cl_we_chat).setOnClickListener {
            // The boxes are toggled only when the selection actually switches; tapping the row
            // that is already selected changes nothing.
            if (!mIsWeChatPay) {
                requireView().findViewById<CheckBox>(R.id.cb_we_chat).isChecked = true
                requireView().findViewById<CheckBox>(R.id.cb_ali).isChecked = false
            }
            mIsWeChatPay = true
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_ali).setOnClickListener {
            if (mIsWeChatPay) {
                requireView().findViewById<CheckBox>(R.id.cb_ali).isChecked = true
                requireView().findViewById<CheckBox>(R.id.cb_we_chat).isChecked = false
            }
            mIsWeChatPay = false
        }
        requireView().findViewById<TextView>(R.id.tv_order_detail_pay_now).setOnClickListener {
            showLoadingDialog(false)
            // The request carries every field read from the intent, and the second argument is
            // true when Alipay is selected.
            mViewModel.getOrderInfo(
                CourseRequestBean(mType, mId, mAddress, mProject, mName, mIdCard, mLevel, mIsMine),
                !mIsWeChatPay,
                {
                    log("pay bean: ${it.doPay}", TAG)
                    dismissLoadingDialog()
                    // The channel is read again when the response arrives, and that decides
                    // whether doPay is treated as WeChat JSON or as an Alipay order string.
                    if (mIsWeChatPay) {
                        try {
                            // If doPay does not parse as WechatParamBean, the exception is only
                            // printed: no payment starts and no message is shown, although the
                            // loading dialog is already gone.
                            val bean = GsonManager.instance.fromJson<WechatParamBean>(it.doPay, WechatParamBean::class.java)
                            onWechatPay(bean)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        onAliPay(it.doPay)
                    }
                },
                {
                    dismissLoadingDialog()
                    // Fall back to the generic network error when no message is given
                    toast(activity, if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
                }
            )
        }
    }

    /**
     * doPay is passed to Alipay unchanged as the order info.
     */
    private fun onAliPay(doPay: String) {
        EasyPay.pay(AliPay(), activity, AlipayInfoImpli().apply {
            setOrderInfo(doPay)
        }, object : IPayCallback {
            override fun success() {
                log("success: ", TAG)
                toast(activity, "支付成功")
                // The event is posted before finish so that subscribers can react to the completed
                // payment; the failed and cancel paths only show a toast and leave the screen open
                // for another attempt.
                EventBus.getDefault().post(PaySuccessEvent())
                finish()
            }

            override fun failed(code: Int, message: String?) {
                log("failed: code: $code, message: $message", TAG)
                toast(activity, "支付失败！$message")
            }

            override fun cancel() {
                log("cancel: ", TAG)
                toast(activity, "支付取消")
            }
        })
    }

    private fun onWechatPay(bean: WechatParamBean) {
        // Timestamp, nonce, signature and prepay id come from the server response, while partner
        // id, app id and the package value are set here.
        val wxPay = WXPay.getInstance()
        val pay = WXPayInfoImpli().apply {
            setTimestamp(bean.timestamp)
            setNonceStr(bean.noncestr)
            setSign(bean.sign)
            setPrepayId(bean.prepayid)
            partnerid = "YOUR_WECHAT_PARTNER_ID"
            appid = "YOUR_WECHAT_APP_ID"
            // "Sign=WXPay" is the fixed package value that the WeChat Pay app-side request
            // expects.
            packageValue = "Sign=WXPay"
        }
        EasyPay.pay(wxPay, activity, pay, object : IPayCallback {
            override fun success() {
                log("success: ", TAG)
                toast(activity, "支付成功")
                EventBus.getDefault().post(PaySuccessEvent())
                finish()
            }

            // The message may be null, and in that case the toast shows the text "null" after the
            // prefix.
            override fun failed(code: Int, message: String?) {
                log("failed: code: $code, message: $message", TAG)
                toast(activity, "支付失败！$message")
            }

            override fun cancel() {
                log("cancel: ", TAG)
                toast(activity, "支付取消")
            }
        })
    }

    /**
     * These fields are all filled in initView from the intent extras that the companion
     * startActivity writes.
     */
    private var mId = ""
    private var mType = ""
    private var mTitle = ""
    private var mIcon = ""
    private var mStartTime = ""
    private var mEndTime = ""
    private var mPrice = ""
    private var mAddress = ""
    private var mProject = arrayListOf<String>()
    private var mName = ""
    private var mIdCard = ""
    private var mLevel = ""
    private var mIsMine = "1"
    /**
     * true selects WeChat Pay and false selects Alipay; it starts on WeChat, and only the two row
     * click handlers change it.
     */
    var mIsWeChatPay = true
    companion object {
        private const val PARAM_GOODS_ID = "goods_id"
        private const val PARAM_TYPE = "type"
        private const val PARAM_TITLE = "title"
        private const val PARAM_ICON = "icon"
        private const val PARAM_START_TIME = "start_time"
        private const val PARAM_END_TIME = "end_time"
        private const val PARAM_PRICE = "price"
        private const val PARAM_ADDR = "address"
        private const val PARAM_PROJECT = "project"
        private const val PARAM_NAME = "name"
        private const val PARAM_ID_CARD = "id_card"
        private const val PARAM_LEVEL = "level"
        private const val PARAM_IS_MINE = "is_mine"

        /**
         * Opens PayFragment through the startActivity extension, with each argument stored under a
         * key that initView reads back. Only the first nine arguments are required; the rest
         * default to an empty list, empty strings and isMine "1".
         */
        fun startActivity(context: Context, id: String, type: String, title: String, icon: String, startTime: String, endTime: String, price: String, address: String, project: ArrayList<String> = arrayListOf(), name: String = "", idCard: String = "", level: String = "", isMine: String = "1") {
            startActivity(context, PayFragment()) {
                it.putExtra(PARAM_GOODS_ID, id)
                it.putExtra(PARAM_TYPE, type)
                it.putExtra(PARAM_TITLE, title)
                it.putExtra(PARAM_ICON, icon)
                it.putExtra(PARAM_START_TIME, startTime)
                it.putExtra(PARAM_END_TIME, endTime)
                it.putExtra(PARAM_PRICE, price)
                it.putExtra(PARAM_ADDR, address)
                // Stored as a string array list so that getStringArrayListExtra in initView can
                // read it back.
                it.putStringArrayListExtra(PARAM_PROJECT, project)
                it.putExtra(PARAM_NAME, name)
                it.putExtra(PARAM_ID_CARD, idCard)
                it.putExtra(PARAM_LEVEL, level)
                it.putExtra(PARAM_IS_MINE, isMine)
            }
        }

        /**
         * Passed to every log call in this class.
         */
        private const val TAG = "PayFragment::"
    }
}
