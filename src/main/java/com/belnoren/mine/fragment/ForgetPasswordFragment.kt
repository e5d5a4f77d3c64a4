/*
 * Runs a password-reset screen that collects a phone number, an SMS verification code and a new
 * password. The commit button is enabled only while all three fields pass their checks, and the
 * checks run again after every edit. Sending a code goes through UserViewModel.sendSmsCode. On
 * success, MyHandler ticks once per second, showing the remaining seconds on the send button and
 * restoring the button once the count drops below zero. Committing passes the three fields to
 * changePassword and closes the screen on success. The countdown value mCount is kept in the
 * fragment and is changed only by the handler.
 */
package com.belnoren.mine.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.belnoren.R
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.isPhoneNum
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.ResUtils
import com.belnoren.middle.view.PublicTitleBar
import com.belnoren.mine.viewmodel.UserViewModel
import com.weizi.powanimator.PowAnimator
import java.lang.ref.WeakReference

class ForgetPasswordFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the same UserViewModel instance is shared by fragments of that
     * activity; the first access throws if the fragment is detached at that moment.
     */
    private val mViewModel by lazy {
        ViewModelProvider(activity!!).get(UserViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_forget_password
    }

    /**
     * Created in onCreate and holding the fragment only weakly, so queued ticks never keep a
     * closed screen alive.
     */
    private var mHandler: MyHandler? = null
    /**
     * The seconds value shown on the next tick; it goes down by one per tick and is reset to
     * TOTAL_COUNT once it has passed zero.
     */
    private var mCount = TOTAL_COUNT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
        mHandler = MyHandler(this)
    }

    override fun initView() {
        super.initView()
        initListener()
    }

    /**
     * Every lookup goes through view, so this has to run once the layout exists; each ?. skips a
     * missing widget without failing.
     */
    private fun initListener() {
        view?.findViewById<PublicTitleBar>(R.id.title_bar)?.setBackOnClickListener { finish() }

        view?.findViewById<TextView>(R.id.tv_vc_code_send)?.setOnClickListener {
            onSendSmsCodeClick()
        }

        // Each of the three watchers runs the full three-field check again after any change, so
        // editing any single field can enable or disable commit.
        view?.findViewById<EditText>(R.id.et_phone)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                refreshCommitButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        view?.findViewById<EditText>(R.id.et_vc_code)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                refreshCommitButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        view?.findViewById<EditText>(R.id.et_password)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                refreshCommitButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Caps the phone field at 11 characters; whether those characters form a valid number is
        // left to isPhoneNum.
        view?.findViewById<EditText>(R.id.et_phone)?.filters = arrayOf(InputFilter.LengthFilter(11))
        // Starts masked, matching the initial true value of mPasswordHide.
        view?.findViewById<EditText>(R.id.et_password)?.transformationMethod = PasswordTransformationMethod.getInstance()

        view?.findViewById<ImageView>(R.id.iv_password_control)?.setOnClickListener {
            mPasswordHide = !mPasswordHide
            view?.findViewById<ImageView>(R.id.iv_password_control)?.setImageResource(if (mPasswordHide) R.mipmap.icon_login_hide else R.mipmap.icon_login_show)
            view?.findViewById<EditText>(R.id.et_password)?.transformationMethod = if (mPasswordHide) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
            // Puts the cursor back at the end of the text after the masking mode changes.
            view?.findViewById<EditText>(R.id.et_password)?.setSelection(view?.findViewById<EditText>(R.id.et_password)?.text?.length ?: 0)
        }

        view?.findViewById<ImageView>(R.id.iv_phone_clear)?.setOnClickListener {
            // Clearing the field fires the phone watcher, which disables commit again.
            view?.findViewById<EditText>(R.id.et_phone)?.setText("")
        }
    }


    private fun checkPhoneInput(): Boolean {
        // Text made only of spaces fails the blank test; any non-blank text must also pass
        // isPhoneNum, so a valid number shorter than 11 digits can still be rejected.
        val phoneCheck = !view?.findViewById<EditText>(R.id.et_phone)?.text.isNullOrBlank() && view?.findViewById<EditText>(R.id.et_phone)?.text?.length ?: 0 > 0 && isPhoneNum(view?.findViewById<EditText>(R.id.et_phone)?.text ?: "")
        log("checkInput: phoneCheck: $phoneCheck", TAG)
        return phoneCheck
    }

    private fun checkPasswordInput(): Boolean {
        // The only rule for the password is that it is not blank; there is no minimum length.
        val passwordCheck = !view?.findViewById<EditText>(R.id.et_password)?.text.isNullOrBlank() && view?.findViewById<EditText>(R.id.et_password)?.text?.length ?: 0 > 0
        log("checkInput: passwordCheck: $passwordCheck", TAG)
        return passwordCheck
    }


    private fun checkVCCodeInput(): Boolean {
        val vcCodeCheck = !view?.findViewById<EditText>(R.id.et_vc_code)?.text.isNullOrBlank() && view?.findViewById<EditText>(R.id.et_vc_code)?.text?.length ?: 0 > 0
        log("checkVCCodeInput: vcCodeCheck: $vcCodeCheck", TAG)
        return vcCodeCheck
    }

    private fun refreshCommitButton() {
        // The && chain stops early, so when the password is blank the phone and code checks and
        // their log lines are skipped.
        if (checkPasswordInput() && checkPhoneInput() && checkVCCodeInput()) {
            view?.findViewById<TextView>(R.id.tv_commit)?.isEnabled = true
            view?.findViewById<TextView>(R.id.tv_commit)?.let {
                // Attaches the PowAnimator touch handling again on every edit while the fields
                // stay valid.
                PowAnimator.useAt(it).touch().setScale(1f)
                        .handleTouchOf(it)
            }
            view?.findViewById<TextView>(R.id.tv_commit)?.setBackgroundResource(R.drawable.shape_button_green_bg)
            // The click listener is attached only on this path; in the gray state, isEnabled false
            // is what keeps taps from reaching onCommitClick.
            view?.findViewById<TextView>(R.id.tv_commit)?.setOnClickListener {
                onCommitClick()
            }
        } else {
            view?.findViewById<TextView>(R.id.tv_commit)?.isEnabled = false
            view?.findViewById<TextView>(R.id.tv_commit)?.setBackgroundResource(R.drawable.shape_button_gray_bg)
        }
    }

    private fun onCommitClick() {
        val phone = view?.findViewById<EditText>(R.id.et_phone)?.text.toString()
        val password = view?.findViewById<EditText>(R.id.et_password)?.text.toString()
        val vcCode = view?.findViewById<EditText>(R.id.et_vc_code)?.text.toString()
        // The argument order is password, phone, code; on failure an empty server message is
        // replaced by the generic network error text.
        mViewModel.changePassword(password, phone, vcCode, {
            toast(activity, "设置成功")
            finish()
        }, { msg ->
            toast(activity, if (msg.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else msg)
        })
    }

    private fun onSendSmsCodeClick() {
        // Checked again here because the send button stays active whatever state the commit button
        // is in.
        if (!checkPhoneInput()) {
            toast(activity, "请输入正确的手机号")
            return
        }

        // Not clickable until the reply, so a second tap neither asks for a second code nor starts
        // a second countdown.
        view?.findViewById<TextView>(R.id.tv_vc_code_send)?.isClickable = false
        mViewModel.sendSmsCode(view?.findViewById<EditText>(R.id.et_phone)?.text.toString(), {
            toast(activity, "验证码发送成功")
            // Starts the countdown; the first tick shows 59s.
            mHandler?.sendEmptyMessage(1)
        }, { msg ->
            view?.findViewById<TextView>(R.id.tv_vc_code_send)?.isClickable = true
            toast(activity, if (msg.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else msg)
        })
    }

    /**
     * Tracks whether the password is masked; the eye icon and the transformation method are both
     * chosen from it.
     */
    private var mPasswordHide = true


    // Drives the resend countdown of the verification code button, one tick per second.
    class MyHandler(fragment: ForgetPasswordFragment) : Handler() {
        private var mFragment: WeakReference<ForgetPasswordFragment> = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            if (mFragment.get() != null) {
                val fragment = mFragment.get()
                // Ends the chain when the screen is detached or closing; no further message is
                // posted, so the countdown simply stops.
                if (fragment == null || fragment.context == null || fragment.activity == null || fragment.activity!!.isFinishing) {
                    return
                }
                // Worked through: the ticks show 59s down to 0s, leaving mCount at -1, and the
                // next tick, about sixty seconds after the start, restores the send button.
                if (fragment.mCount < 0) {
                    fragment.view?.findViewById<TextView>(R.id.tv_vc_code_send)?.isClickable = true
                    fragment.mCount = TOTAL_COUNT
                    fragment.view?.findViewById<TextView>(R.id.tv_vc_code_send)?.text = "获取验证码"
                    fragment.view?.findViewById<TextView>(R.id.tv_vc_code_send)?.setTextColor(ResUtils.getColor(R.color.public_title_text_color))
                    fragment.view?.findViewById<TextView>(R.id.tv_vc_code_send)?.background = fragment.resources.getDrawable(R.drawable.shape_verify_code_retry_bg)
                } else {
                    fragment.view?.findViewById<TextView>(R.id.tv_vc_code_send)?.isClickable = false
                    fragment.view?.findViewById<TextView>(R.id.tv_vc_code_send)?.text = "${fragment.mCount}s"
                    fragment.mCount -= 1
                    fragment.view?.findViewById<TextView>(R.id.tv_vc_code_send)?.setTextColor(ResUtils.getColor(R.color.login_content_sub_title_text_color))
                    fragment.view?.findViewById<TextView>(R.id.tv_vc_code_send)?.background = null
                    // Each tick posts the next one, which keeps the countdown going without a
                    // timer.
                    this.sendEmptyMessageDelayed(1, DELAY)
                }
            }
        }
    }

    companion object {
        /**
         * The first value shown in the countdown; together with the 0s tick this gives 60
         * one-second labels.
         */
        private const val TOTAL_COUNT = 59
        private const val DELAY = 1000L
        private const val TAG = "ForgetPasswordFragment::"
    }
}
