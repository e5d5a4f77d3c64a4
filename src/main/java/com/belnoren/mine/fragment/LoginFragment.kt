/*
 * Runs a login screen with two modes: an SMS-code mode that needs only a phone number, and a
 * password mode that needs a phone number and a password. The mIsPhoneMode flag decides which
 * fields are shown and which checks gate the login button, and checkMode flips it and rebuilds the
 * texts. Text watchers and the agreement checkbox call refreshLoginButton, which enables the
 * button and wires it to onLoginClick. onLoginClick goes through the shared UserViewModel and
 * either opens VerifyCodeFragment with the phone number or finishes after posting a
 * LoginResultEvent. Leaving by the back button or title-bar back posts a CANCEL event first.
 */
package com.belnoren.mine.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.belnoren.R
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.base.BaseWebViewFragment
import com.belnoren.middle.extensions.isPhoneNum
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.PushUtils
import com.belnoren.middle.utils.ResUtils
import com.belnoren.middle.view.PublicTitleBar
import com.belnoren.mine.event.LoginResultEvent
import com.belnoren.mine.event.LoginResultStatus
import com.belnoren.mine.utils.UserManager
import com.belnoren.mine.viewmodel.UserViewModel
import com.weizi.powanimator.PowAnimator
import org.greenrobot.eventbus.EventBus

class LoginFragment : BaseFragment() {



    /**
     * Scoped to the host activity, so any other part of that activity asking for UserViewModel
     * gets this same instance; lazy means activity!! is first evaluated on a click, and it throws
     * if the fragment is detached by then.
     */
    private val mViewModel by lazy {
        ViewModelProvider(activity!!).get(UserViewModel::class.java)
    }
    /**
     * True is SMS-code mode and false is password mode; it starts true to match the phone-mode
     * layout that initView sets up.
     */
    private var mIsPhoneMode = true
    /**
     * Starts true to match the PasswordTransformationMethod that initListener puts on the password
     * field.
     */
    private var mPasswordHide = true
    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    /**
     * Sets the same phone-mode texts and visibility as checkMode's phone branch, so the screen
     * agrees with the initial mIsPhoneMode before any toggle.
     */
    override fun initView() {
        super.initView()
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setRightContent(ResUtils.getString(R.string.login_phone_right_title))
        requireView().findViewById<TextView>(R.id.tv_login_content_title).setText(R.string.login_phone_title)
        requireView().findViewById<TextView>(R.id.tv_login_content_sub_title).setText(R.string.login_phone_sub_title)
        requireView().findViewById<ConstraintLayout>(R.id.cl_password).visibility = View.GONE
        // The forget-password link is only offered in password mode, so it starts hidden.
        PowAnimator.useAt(requireView().findViewById(R.id.tv_forget_password)).visible().hide()
        initListener()
        initAgreement()
    }

    /**
     * The span ranges below are fixed character offsets into this literal, so any change to the
     * sentence needs new offsets.
     */
    private fun initAgreement() {
        val spannString = SpannableString("已阅读并同意武术考级《隐私政策》和《用户协议》。")
        // Range 10 to 16, end exclusive, covers characters 10 through 15, the first bracketed
        // title including both brackets.
        spannString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the linked page in BaseWebViewFragment; activity!! throws if the fragment
                // has already been detached when the link is tapped.
                BaseWebViewFragment.startActivity(activity!!,"https://app.example/law.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                //设置 超链接 字体颜色
                ds.linkColor = ResUtils.getColor(R.color.public_primary_color)
                // 去掉点击后的 背景色， 也可以通过设置颜色来修改 拥有透明度的颜色 这样比较柔和
                ds.bgColor = Color.TRANSPARENT
                ds.bgColor = Color.WHITE
                //去除下划线
                ds.isUnderlineText = false
            }
        }, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Range 17 to 23 covers characters 17 through 22, the second bracketed title; character
        // 16, between the two titles, stays plain text.
        spannString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                BaseWebViewFragment.startActivity(requireActivity(),"https://app.example/user.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                //设置 超链接 字体颜色
                ds.linkColor = ResUtils.getColor(R.color.public_primary_color)
                // 去掉点击后的 背景色， 也可以通过设置颜色来修改 拥有透明度的颜色 这样比较柔和
                ds.bgColor = Color.TRANSPARENT
                //去除下划线
                ds.isUnderlineText = false
                ds.drawableState = intArrayOf()

            }
        }, 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The view is looked up again on the next line; without the LinkMovementMethod set there,
        // the spans draw but taps do nothing.
        requireView().findViewById<TextView>(R.id.tv_agreement).text = spannString
        //在TextView中使用SetMovementMethod()方法并设置参数为LinkMovementMethod()就可以使Span文本响应点击事件:
        requireView().findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initListener() {
        // Posts CANCEL before finishing, as onBackPressed does, so whoever waits for a login
        // result gets one on either way out.
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setBackOnClickListener {
            EventBus.getDefault().post(LoginResultEvent(LoginResultStatus.CANCEL))
            finish()
        }
        // The right title-bar text acts as the mode switch.
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setRightClickListener {
            checkMode()
        }
        requireView().findViewById<TextView>(R.id.tv_forget_password).setOnClickListener {
            startActivity(ForgetPasswordFragment())
        }
        PowAnimator.useAt(requireView().findViewById(R.id.tv_forget_password))
                .touch()
                .setScale(1f)
                .handleTouchOf(requireView().findViewById<TextView>(R.id.tv_forget_password))
        PowAnimator.useAt(requireView().findViewById(R.id.iv_password_control)).touch().handleTouchOf(requireView().findViewById<ImageView>(R.id.iv_password_control))
        PowAnimator.useAt(requireView().findViewById(R.id.iv_phone_clear)).touch().handleTouchOf(requireView().findViewById<ImageView>(R.id.iv_phone_clear))

        // Caps the phone field at 11 characters; the length and format are then judged by
        // isPhoneNum in checkPhoneInput.
        requireView().findViewById<EditText>(R.id.et_phone).filters = arrayOf<InputFilter>(LengthFilter(11))
        requireView().findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit re-runs the full button check, so the button state always follows the
            // current text.
            override fun afterTextChanged(s: Editable?) {
                refreshLoginButton()
            }

        })
        requireView().findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                refreshLoginButton()
            }

        })
        //设置密码
        requireView().findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()

        // Flips the mask flag and then brings the icon and transformation method in line with it.
        requireView().findViewById<ImageView>(R.id.iv_password_control).setOnClickListener {
            mPasswordHide = !mPasswordHide
            requireView().findViewById<ImageView>(R.id.iv_password_control).setImageResource(if (mPasswordHide) R.mipmap.icon_login_hide else R.mipmap.icon_login_show)
            requireView().findViewById<EditText>(R.id.et_password).transformationMethod = if (mPasswordHide) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
            // Puts the cursor back at the end of the text after the transformation method is
            // swapped.
            requireView().findViewById<EditText>(R.id.et_password).setSelection(requireView().findViewById<EditText>(R.id.et_password).text.length)
        }
        // Clearing the text fires afterTextChanged, which disables the login button again.
        requireView().findViewById<ImageView>(R.id.iv_phone_clear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_phone).setText("")
        }
        // Ticking or unticking the agreement box re-checks the button, because consent is part of
        // every enable rule.
        requireView().findViewById<CheckBox>(R.id.cb_agreement).setOnCheckedChangeListener { buttonView, isChecked ->
            refreshLoginButton()
        }

    }

    /**
     * True only when the text is not blank and isPhoneNum accepts it; the result is logged under
     * TAG on each call.
     */
    private fun checkPhoneInput(): Boolean {
        val phoneCheck = requireView().findViewById<EditText>(R.id.et_phone).text.isNotBlank() && requireView().findViewById<EditText>(R.id.et_phone).text.length > 0 && requireView().findViewById<EditText>(R.id.et_phone).text.isPhoneNum()
        log("checkInput: phoneCheck: ${phoneCheck}", TAG)
        return phoneCheck
    }

    /**
     * Any non-blank text passes, with no minimum beyond one visible character; for example "   "
     * fails and "a" passes.
     */
    private fun checkPasswordInput(): Boolean {
        val passwordCheck = requireView().findViewById<EditText>(R.id.et_password).text.isNotBlank() && requireView().findViewById<EditText>(R.id.et_password).text.length > 0
        log("checkInput: passwordCheck: ${passwordCheck}", TAG)
        return passwordCheck
    }

    private fun checkAgree(): Boolean = requireView().findViewById<CheckBox>(R.id.cb_agreement).isChecked
    /**
     * Example: with a valid phone number, the box ticked and an empty password, the button is
     * enabled in SMS mode and disabled in password mode.
     */
    private fun refreshLoginButton() {
        if (mIsPhoneMode) {
            setLoginButtonEnable(checkPhoneInput() && checkAgree())
        } else {
            setLoginButtonEnable(checkPhoneInput() && checkPasswordInput() && checkAgree())
        }
    }

    /**
     * The enabled branch sets the touch animation, the green background and the click listener
     * again on every call; the disabled branch only turns the view off and makes it gray, which is
     * enough because a disabled view does not deliver clicks.
     */
    private fun setLoginButtonEnable(enable: Boolean) {
        if (enable) {
            requireView().findViewById<TextView>(R.id.tv_login).isEnabled = true
            PowAnimator.useAt(requireView().findViewById(R.id.tv_login)).touch().setScale(1f).handleTouchOf(requireView().findViewById<TextView>(R.id.tv_login))
            requireView().findViewById<TextView>(R.id.tv_login).setBackgroundResource(R.drawable.shape_button_green_bg)
            requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener {
                onLoginClick()
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_login).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_login).setBackgroundResource(R.drawable.shape_button_gray_bg)
        }
    }

    /**
     * Reads the field values at click time, so whatever text is in the fields then is what gets
     * sent.
     */
    private fun onLoginClick() {
        if (mIsPhoneMode) {
            // The number the code is sent to, passed on as it was when the request was sent.
            val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
            // On success, shows a toast, opens VerifyCodeFragment with the same phone string as an
            // extra, and closes this screen.
            mViewModel.sendSmsCode(phone, {
                activity.toast("验证码发送成功")
                startActivity(VerifyCodeFragment()) {
                    it.putExtra(VerifyCodeFragment.PARAM_PHONE, phone)
                }
                finish()
            }, {
                // Failure shows the returned message, or the generic network-error string when the
                // message is null or empty.
                activity.toast(if(it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
            })
        } else {
            mViewModel.login(requireView().findViewById<EditText>(R.id.et_phone).text.toString(), requireView().findViewById<EditText>(R.id.et_password).text.toString(), {
                // The id is read from UserManager after the login succeeds; null is passed when
                // there is no stored user or id.
                PushUtils.setAccount(activity, UserManager.instance.getUserBean()?.userId?.toString())
                // Posted with the default constructor arguments, unlike the CANCEL posts used when
                // leaving without logging in.
                EventBus.getDefault().post(LoginResultEvent())
                activity.toast("登录成功！")
                finish()
            }, {
                activity.toast(if(it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
            })
        }
    }

    /**
     * The flag is flipped first, so the branch below lays out the mode being switched to.
     */
    private fun checkMode() {
        mIsPhoneMode = !mIsPhoneMode
        if (mIsPhoneMode) {
            requireView().findViewById<PublicTitleBar>(R.id.title_bar).setRightContent(ResUtils.getString(R.string.login_phone_right_title))
            requireView().findViewById<TextView>(R.id.tv_login_content_title).setText(R.string.login_phone_title)
            requireView().findViewById<TextView>(R.id.tv_login_content_sub_title).setText(R.string.login_phone_sub_title)
            requireView().findViewById<ConstraintLayout>(R.id.cl_password).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_login).setText(ResUtils.getString(R.string.login_phone_login))
            PowAnimator.useAt(requireView().findViewById(R.id.tv_forget_password)).visible().hide()
        } else {
            requireView().findViewById<PublicTitleBar>(R.id.title_bar).setRightContent(ResUtils.getString(R.string.login_password_right_title))
            requireView().findViewById<TextView>(R.id.tv_login_content_title).setText(R.string.login_password_title)
            requireView().findViewById<TextView>(R.id.tv_login_content_sub_title).setText(R.string.login_password_sub_title)
            requireView().findViewById<ConstraintLayout>(R.id.cl_password).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_login).setText(ResUtils.getString(R.string.login_password_login))
            // The forget-password link is shown only here, in password mode.
            PowAnimator.useAt(requireView().findViewById(R.id.tv_forget_password)).visible().show()
        }
        // The enable rule depends on the mode, so the button is re-checked against the fields'
        // current contents.
        refreshLoginButton()
    }

    /**
     * Posts CANCEL and then returns whatever the base class decides about consuming the back
     * press.
     */
    override fun onBackPressed(): Boolean {
        EventBus.getDefault().post(LoginResultEvent(LoginResultStatus.CANCEL))
        return super.onBackPressed()
    }
    companion object{
        /**
         * Log tag used by the input checks.
         */
        private const val TAG = "LoginFragment::"
    }
}
