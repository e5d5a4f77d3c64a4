package com.belnoren.mine.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 验证码输入框: takes up to six typed digits and reports the code once all six are filled.
 */
class VerifyCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "VerifyCodeView::"

        /**
         * 验证码位数
         */
        private const val CODE_LENGTH = 6
    }

    private var mOnAllFilledListener: ((String) -> Unit)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(CODE_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Fires each time the sixth digit is entered, so a corrected code is sent again.
                if (s != null && s.length == CODE_LENGTH) {
                    mOnAllFilledListener?.invoke(s.toString())
                }
            }
        })
    }

    /**
     * 验证码填充完成监听
     */
    fun setOnAllFilledListener(listener: (String) -> Unit) {
        mOnAllFilledListener = listener
    }
}
