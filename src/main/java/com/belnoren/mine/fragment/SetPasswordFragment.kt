/*
 * Lets the user set a password for the phone number the host activity passed in its intent,
 * closing straight away if that number is missing or empty. Each edit of the password field
 * re-checks the input and switches the commit button between a clickable green state and an inert
 * gray one, while a toggle icon flips the field between masked and plain text. Commit sends the
 * text through the activity-scoped UserViewModel, finishing on success and toasting the returned
 * message or a network-error fallback on failure.
 */
package com.belnoren.mine.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.lifecycle.ViewModelProvider
import com.belnoren.R
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.ResUtils
import com.belnoren.mine.viewmodel.UserViewModel
import com.weizi.powanimator.PowAnimator
import kotlinx.android.synthetic.main.fragment_set_password.*

class SetPasswordFragment : BaseFragment() {

    private var mPhoneNum: String? = null

    // True while the password is masked; it starts true to match the transformation set in
    // initListener.
    private var mPasswordHide = true

    private val mViewModel: UserViewModel by lazy {
        ViewModelProvider(activity!!)[UserViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
        // Read from the activity's intent rather than the fragment arguments.
        mPhoneNum = activity?.intent?.getStringExtra(PARAM_PHONE)
        if (mPhoneNum.isNullOrEmpty()) {
            finish()
        }
    }

    override fun initView() {
        super.initView()
        initListener()
    }

    private fun initListener() {
        title_bar.setBackOnClickListener {
            finish()
        }

        et_password.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Runs after every edit, so the button state follows the latest text.
                override fun afterTextChanged(s: Editable?) {
                    refreshCommitButton()
                }
            }
        )
        et_password.transformationMethod = PasswordTransformationMethod.getInstance()

        iv_password_control.setOnClickListener {
            mPasswordHide = !mPasswordHide
            iv_password_control.setImageResource(if (mPasswordHide) R.mipmap.icon_login_hide else R.mipmap.icon_login_show)
            et_password.transformationMethod =
                if (mPasswordHide) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
            // Puts the cursor back at the end of the text after the transformation method is
            // swapped.
            et_password.setSelection(et_password.text.length)
        }
    }

    private fun checkPasswordInput(): Boolean {
        // True only with at least one non-whitespace character: a password of three spaces gives
        // false.
        val passwordCheck = !(et_password.text.isBlank() || et_password.text.length <= 0)
        log("checkInput: passwordCheck: $passwordCheck", TAG)
        return passwordCheck
    }

    private fun refreshCommitButton() {
        val result = checkPasswordInput()
        if (result) {
            tv_commit.isClickable = true
            // Touch scaling and the click listener are set again on every edit that passes the
            // check, not just the first.
            PowAnimator.useAt(tv_commit).touch().setScale(1f).handleTouchOf(tv_commit)
            tv_commit.setBackgroundResource(R.drawable.shape_button_green_bg)
            tv_commit.setOnClickListener {
                onCommitClick()
            }
        } else {
            tv_commit.isClickable = false
            tv_commit.setBackgroundResource(R.drawable.shape_button_gray_bg)
        }
    }

    private fun onCommitClick() {
        mViewModel.setPassword(
            et_password.text.toString(),
            {
                toast(activity, "设置成功")
                finish()
            },
            {
                // A null or empty error message falls back to the shared network-error string.
                toast(activity, if (it.isNullOrEmpty()) {
                    ResUtils.getString(R.string.public_net_error)
                } else it)
            }
        )
    }

    companion object {
        private const val TAG = "SetPasswordFragment::"

        const val PARAM_PHONE = "param_phone"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_set_password
    }

}
