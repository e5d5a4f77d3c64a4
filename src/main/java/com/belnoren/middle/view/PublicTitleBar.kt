/*
 * A title bar that inflates its own layout and reads the title, the right-hand text or icon, the
 * background and the back-icon tint from XML. The right text and right icon start visible only
 * when an attribute supplies them. The setters change them later. The click setters attach a touch
 * effect and a callback to the back button or the right view. setRightClickListener and
 * setRightLongClickListener choose their target by checking which right view is visible when they
 * are called. They therefore have to run after the right text or icon has been set.
 */
package com.belnoren.middle.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belnoren.R
import com.weizi.powanimator.PowAnimator

class PublicTitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        inflate(context, R.layout.layout_public_title_bar, this)

        // Styleable indices of R.styleable.PublicTitleBar
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PublicTitleBar)
        val title = typedArray.getString(R.styleable.PublicTitleBar_title_text)
        val rightContent = typedArray.getString(R.styleable.PublicTitleBar_title_right_content)
        val rightIcon = typedArray.getDrawable(R.styleable.PublicTitleBar_title_right_icon)
        // The background is read as a drawable, so the attribute accepts a colour, which becomes a
        // ColorDrawable, or a drawable resource.
        val rootBgColor = typedArray.getDrawable(R.styleable.PublicTitleBar_title_bg_color)

        // Black is used when no tint is given, and the tint is applied only to the back icon.
        val iconTint =
            typedArray.getColor(R.styleable.PublicTitleBar_title_icon_tint, Color.BLACK)
        findViewById<ImageView>(R.id.iv_back).setColorFilter(iconTint)
        // The right text and icon are switched on only when supplied; otherwise they keep the
        // visibility the layout declares.
        if (!rightContent.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_right_content).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_right_content).text = rightContent
        }
        if (rightIcon != null) {
            findViewById<ImageView>(R.id.iv_right_content).visibility = VISIBLE
            findViewById<ImageView>(R.id.iv_right_content).setImageDrawable(rightIcon)
        }
        if (rootBgColor != null) {
            findViewById<ConstraintLayout>(R.id.cl_root).background = rootBgColor
        }
        findViewById<TextView>(R.id.tv_title).text = title
        typedArray.recycle()
    }

    fun setRightIcon(resId: Int?) {
        // A null id hides the icon with GONE; any other id shows it and sets the image.
        if (resId == null) {
            findViewById<ImageView>(R.id.iv_right_content).visibility = GONE
        } else {
            findViewById<ImageView>(R.id.iv_right_content).visibility = VISIBLE
            findViewById<ImageView>(R.id.iv_right_content).setImageResource(resId)
        }
    }

    fun setTitle(title: String?) {
        // A null or empty title keeps whatever title is already shown.
        if (title.isNullOrEmpty()) return
        findViewById<TextView>(R.id.tv_title)?.text = title
    }

    fun setBackOnClickListener(listener: OnClickListener) {
        PowAnimator.useAt(findViewById<ImageView>(R.id.iv_back)).touch()
            // 全局处理触摸事件
            .handleTouchOf(findViewById<ImageView>(R.id.iv_back))
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            listener.onClick(findViewById<ImageView>(R.id.iv_back))
        }
    }

    fun setRightContent(rightContent: String?) {
        // Null or empty input is ignored, so this can show the right text but never hide it.
        if (rightContent.isNullOrEmpty()) return
        findViewById<TextView>(R.id.tv_right_content)?.setVisibility(VISIBLE)
        findViewById<TextView>(R.id.tv_right_content)?.setText(rightContent)
    }

    fun setRightClickListener(listener: OnClickListener) {
        // Attaches nothing if either right view is missing from the layout.
        if (findViewById<TextView>(R.id.tv_right_content) == null || findViewById<ImageView>(R.id.iv_right_content) == null) return
        // The text wins when both are visible. Example: after setRightContent("Save") and
        // setRightIcon(id), only the text gets the listener. If neither right view is visible at
        // call time, no listener is attached at all.
        if (findViewById<TextView>(R.id.tv_right_content).visibility == View.VISIBLE) {
            PowAnimator.useAt(findViewById<TextView>(R.id.tv_right_content)).touch()
                // 全局处理触摸事件
                .handleTouchOf(findViewById<TextView>(R.id.tv_right_content))
            findViewById<TextView>(R.id.tv_right_content)?.setOnClickListener {
                listener.onClick(findViewById<TextView>(R.id.tv_right_content))
            }
        } else if (findViewById<ImageView>(R.id.iv_right_content).visibility == View.VISIBLE) {
            PowAnimator.useAt(findViewById<ImageView>(R.id.iv_right_content)).touch()
                // 全局处理触摸事件
                .handleTouchOf(findViewById<ImageView>(R.id.iv_right_content))
            findViewById<ImageView>(R.id.iv_right_content)?.setOnClickListener {
                listener.onClick(findViewById<ImageView>(R.id.iv_right_content))
            }
        }
    }

    /**
     * Uses the same text-first choice as setRightClickListener.
     */
    fun setRightLongClickListener(listener: OnClickListener) {
        if (findViewById<TextView>(R.id.tv_right_content) == null || findViewById<ImageView>(R.id.iv_right_content) == null) return
        if (findViewById<TextView>(R.id.tv_right_content).visibility == View.VISIBLE) {
            PowAnimator.useAt(findViewById<TextView>(R.id.tv_right_content)).touch()
                // 全局处理触摸事件
                .handleTouchOf(findViewById<TextView>(R.id.tv_right_content))
            findViewById<TextView>(R.id.tv_right_content)?.setOnLongClickListener {
                listener.onClick(findViewById<TextView>(R.id.tv_right_content))
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                true
            }
        } else if (findViewById<ImageView>(R.id.iv_right_content).visibility == View.VISIBLE) {
            PowAnimator.useAt(findViewById<ImageView>(R.id.iv_right_content)).touch()
                // 全局处理触摸事件
                .handleTouchOf(findViewById<ImageView>(R.id.iv_right_content))
            findViewById<ImageView>(R.id.iv_right_content)?.setOnLongClickListener {
                listener.onClick(findViewById<ImageView>(R.id.iv_right_content))
                true
            }
        }
    }
}
