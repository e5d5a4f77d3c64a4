/*
 * Runs the SMS verification-code screen: it reads the phone number from the hosting activity's
 * intent, posts a CANCEL result and finishes if the number is missing, and opens the keyboard on
 * the code input after a short delay. A Handler counts down once per second, then swaps the
 * message text for a retry button. Tapping retry sends the SMS again and restarts the countdown.
 * When every digit is filled in, it logs in through the activity-scoped UserViewModel, posts a
 * LoginResultEvent and may open SetPasswordFragment.
 */
package com.belnoren.mine.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.belnoren.R
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.PushUtils
import com.belnoren.middle.utils.ResUtils
import com.belnoren.mine.event.LoginResultEvent
import com.belnoren.mine.event.LoginResultStatus
import com.belnoren.mine.utils.UserManager
import com.belnoren.mine.viewmodel.UserViewModel
import com.weizi.powanimator.PowAnimator
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_verify_code.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * 功能描述：验证码逻辑
 */
class VerifyCodeFragment : BaseFragment() {

    companion object {
        /**
         * 验证码的手机号参数名
         */
        const val PARAM_PHONE = "param_phone"

        private const val TAG = "VerifyCodeFragment::"

        /**
         * 倒计时时间
         */
        private const val TOTAL_COUNT = 59
        private const val DELAY = 1000L
    }

    /**
     * Scoped to the activity, so other fragments in the same activity get this same UserViewModel
     * instance.
     */
    private val mViewModel: UserViewModel by lazy {
        ViewModelProvider(activity!!).get(UserViewModel::class.java)
    }

    /**
     * 倒计时计数器，显示剩余时间
     */
    private var mCount = TOTAL_COUNT

    /**
     * 手机号码
     */
    var mPhoneNum: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
        // The handler is created here so that the countdown calls in initView and the retry click
        // have a handler to post to.
        mHandler = MyHandler(this)
        mPhoneNum = activity?.intent?.getStringExtra(PARAM_PHONE)
        if (mPhoneNum.isNullOrEmpty()) {
            EventBus.getDefault().post(LoginResultEvent(LoginResultStatus.CANCEL)) // 空值时取消
            finish()
        }
        showSoftInput()
    }

    /**
     * 显示软键盘
     */
    private fun showSoftInput() {
        mViewModel.viewModelScope.launch {
            // Focus and keyboard requests are held back 400 ms; the safe call on verify_code_view
            // skips the focus request if the view is not available.
            delay(400) // 需要延迟展示
            verify_code_view?.requestFocus() // 验证码输入框获取焦点
            // 软键盘展示
            val inputManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(verify_code_view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun initView() {
        super.initView()
        // 重试按钮
        PowAnimator.useAt(tv_verify_retry).touch().setScale(1.0f).handleTouchOf(tv_verify_retry)
        PowAnimator.useAt(tv_verify_retry).visible().setHide()
        PowAnimator.useAt(tv_verify_msg).visible().setShow()
        // Starts the countdown at once; each message shows mCount and queues the next one.
        mHandler?.sendEmptyMessage(1)
        tv_verify_retry.setOnClickListener {
            PowAnimator.useAt(tv_verify_retry).visible().hide()
            PowAnimator.useAt(tv_verify_msg).visible().show()
            mHandler?.sendEmptyMessage(1)
            // If the failure message is null or empty, a generic network-error string is shown
            // instead.
            mViewModel.sendSmsCode(mPhoneNum!!, { toast(activity, "验证码发送成功") }, { msg ->
                toast(activity, if (msg.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else msg)
            })
        }
        tv_login_content_sub_title.text = "验证码已发送至 $mPhoneNum, 请在下方输入六位数验证码"
        initListener()
    }

    /**
     * Listener
     */
    private fun initListener() {
        /* 返回按钮 */
        title_bar.setBackOnClickListener {
            EventBus.getDefault().post(LoginResultEvent(LoginResultStatus.CANCEL))
            finish()
        }
        /* 验证码填充完成监听 */
        verify_code_view.setOnAllFilledListener { code ->
            // 验证验证码，去登录
            mViewModel.loginByCode(mPhoneNum!!, code, { needPwd ->
                // 登录成功，EventBus 通知登录结果
                EventBus.getDefault().post(LoginResultEvent())
                // Passes the logged-in user's id as the push account, or null when there is no
                // user bean.
                PushUtils.setAccount(activity, UserManager.instance.getUserBean()?.userId?.toString())
                toast(activity, "登录成功！")
                // needPwd is nullable, so both false and null skip the password screen.
                if (needPwd == true) { // 需要设置密码
                    startActivity(this, SetPasswordFragment()) {
                        it.putExtra(PARAM_PHONE, mPhoneNum!!)
                    }
                }
                finish()
            }, { msg ->
                toast(activity, if (msg.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else msg)
            })
        }

    }

    override fun onBackPressed(): Boolean {
        // CANCEL is posted before the base class handles back, matching the title-bar back button.
        EventBus.getDefault().post(LoginResultEvent(LoginResultStatus.CANCEL))
        return super.onBackPressed()
    }

    override fun getLayoutId(): Int = R.layout.fragment_verify_code

    /**
     * 倒计时Handler
     */
    private var mHandler: MyHandler? = null

    /**
     * The WeakReference keeps pending delayed messages from holding the fragment in memory.
     */
    class MyHandler(verifyCodeFragment: VerifyCodeFragment) : Handler() {
        private val mFragment: WeakReference<VerifyCodeFragment> = WeakReference(verifyCodeFragment)
        override fun handleMessage(msg: Message) {
            val fragment = mFragment.get()
            // When the fragment is gone or its activity is finishing, no message is reposted, so
            // the countdown chain stops.
            if (fragment != null && fragment.context != null && fragment.activity != null && !fragment.activity!!.isFinishing) {
                // With TOTAL_COUNT 59, messages show 59 down to 0 one second apart. The next
                // message sees -1, shows retry, and resets mCount to 59 so a retry starts fresh.
                if (fragment.mCount < 0) { // 倒计时结束才可以重新发送
                    PowAnimator.useAt(fragment.tv_verify_retry).visible().show()
                    PowAnimator.useAt(fragment.tv_verify_msg).visible().hide()
                    fragment.mCount = TOTAL_COUNT
                } else {
                    fragment.tv_verify_msg.text = "${fragment.mCount}后重新发送"
                    fragment.mCount--
                    this.sendEmptyMessageDelayed(1, DELAY)
                }
            }
        }
    }

}
