/*
 * A form row that inflates its own layout and sets the title, subtitle, arrow, bottom line and an
 * optional check box from XML attributes. When the check box is shown, its checked state lives in
 * the default MMKV store under "check_value", which reads as true when the key is missing. Both
 * the box's change listener and a tap on the row root write to that key. setItemOnClickListener
 * puts a touch effect and a caller callback on the same row root. The subtitle view also serves as
 * the right-hand text through setRightText and getRightText.
 */
package com.belnoren.middle.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import com.belnoren.R
import com.tencent.mmkv.MMKV
import com.weizi.powanimator.PowAnimator

class PublicForm @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Runs from init, so the child views already exist when the constructor returns and any
        // setter can be called.
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        // Passing this as the root attaches the inflated views as children, so every findViewById
        // below searches inside this row.
        inflate(context, R.layout.layout_public_form, this)

        // Styleable indices of R.styleable.PublicForm
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PublicForm)
        val title = typedArray.getString(R.styleable.PublicForm_form_title)
        val subTitle = typedArray.getString(R.styleable.PublicForm_form_sub_title)
        // When an attribute is absent, the arrow and the bottom line default to shown and the
        // check box defaults to hidden.
        val isShowArrow = typedArray.getBoolean(R.styleable.PublicForm_form_show_arrow, true)
        val isShowBottomLine =
            typedArray.getBoolean(R.styleable.PublicForm_form_show_bottom_line, true)
        val isShowCheckBox = typedArray.getBoolean(R.styleable.PublicForm_form_show_check_box, false)

        // Hidden parts use INVISIBLE rather than GONE, so they keep their space and the
        // constraints around them do not shift.
        findViewById<ImageView>(R.id.iv_form_arrow)?.visibility =
            if (isShowArrow) View.VISIBLE else View.INVISIBLE
        findViewById<View>(R.id.view_form_bottom_line).visibility =
            if (isShowBottomLine) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.tv_form_title).text = title

        // A null or empty subtitle hides the view; any other text is shown.
        if (subTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_form_sub_title).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_form_sub_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_form_sub_title).text = subTitle
        }

        if (isShowCheckBox) {
            findViewById<AppCompatCheckBox>(R.id.check_box)?.visibility = View.VISIBLE
            val checkValue = MMKV.defaultMMKV().decodeBool("check_value", true)
            findViewById<AppCompatCheckBox>(R.id.check_box)?.isChecked = checkValue

            findViewById<AppCompatCheckBox>(R.id.check_box)
                ?.setOnCheckedChangeListener { buttonView, isChecked ->
                    MMKV.defaultMMKV().encode("check_value", isChecked)
                }

            // A row tap flips the stored value and sets the box to the opposite value. Setting
            // isChecked also fires the change listener above, which writes the same value.
            // Example: stored true, so the box is set to false, the listener encodes false, and
            // then this line encodes false again.
            findViewById<ConstraintLayout>(R.id.cl_form_root)?.setOnClickListener {
                val checkValue = MMKV.defaultMMKV().decodeBool("check_value", true)
                findViewById<AppCompatCheckBox>(R.id.check_box)?.isChecked = !checkValue
                MMKV.defaultMMKV().encode("check_value", !checkValue)
            }
        }
        // Recycled only after every attribute has been read; the typed array must not be touched
        // after this.
        typedArray.recycle()
    }

    fun setItemOnClickListener(listener: OnClickListener) {
        PowAnimator.useAt(findViewById<ConstraintLayout>(R.id.cl_form_root)).touch()
            .setScale(1f)
            // 全局处理触摸事件
            .handleTouchOf(findViewById<ConstraintLayout>(R.id.cl_form_root))

        // This replaces any click listener already on the row root, including the check-box toggle
        // set in initView.
        findViewById<ConstraintLayout>(R.id.cl_form_root)?.setOnClickListener {
            listener.onClick(findViewById<ConstraintLayout>(R.id.cl_form_root))
        }
    }

    /**
     * 设置右侧文本
     */
    fun setRightText(content: String?) {
        // A null or empty argument leaves the current text and visibility unchanged.
        if (!content.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_form_sub_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_form_sub_title).text = content
        }
    }

    /**
     * Returns the subtitle view itself, so callers can restyle it or read it directly.
     */
    fun getRightText(): TextView {
        return findViewById<TextView>(R.id.tv_form_sub_title)
    }
}
