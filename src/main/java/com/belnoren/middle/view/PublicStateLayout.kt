/*
 * A state panel that switches its child views between empty, loading and error. It does not
 * inflate a layout of its own: the progress bar, icon, description and retry views must come from
 * its XML children. Each show method dereferences those lookups directly, so every id has to be
 * present. Each show method sets visibility on all four views it uses, so the states can be called
 * in any order.
 */
package com.belnoren.middle.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belnoren.R
import com.belnoren.middle.extensions.log
import com.weizi.powanimator.PowAnimator

class PublicStateLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "PublicStateLayout:"
    }

    /**
     * onFinishInflate runs after the XML children are attached, which is the earliest point where
     * lookups by id can find them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {

    }

    /**
     * Callers that pass nothing get the default empty-data text.
     */
    fun showEmpty(emptyDesc: String = "数据为空") {
        "showEmpty: ".log(TAG)
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_state_icon).setImageResource(R.mipmap.icon_data_empty)
        findViewById<TextView>(R.id.tv_state_desc).text = emptyDesc
        // The retry view is removed with GONE in the empty and loading states and shown only by
        // showError.
        findViewById<TextView>(R.id.tv_state_retry).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_state_icon).visibility = View.VISIBLE
    }

    fun showLoading() {
        "showLoading: ".log(TAG)
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_state_desc).text = "正在加载中"
        findViewById<TextView>(R.id.tv_state_retry).visibility = View.GONE
        // The icon image is not reset here because the icon is hidden; showEmpty and showError
        // each set their own image before showing it.
        findViewById<ImageView>(R.id.iv_state_icon).visibility = View.INVISIBLE
    }

    fun showError() {
        "showError: ".log(TAG)
        findViewById<ImageView>(R.id.iv_state_icon).setImageResource(R.mipmap.icon_net_error)
        findViewById<TextView>(R.id.tv_state_desc).text = "网络出错了"
        findViewById<TextView>(R.id.tv_state_retry).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_state_icon).visibility = View.VISIBLE
    }


    /**
     * 设置重试点击事件
     */
    fun setOnRetryClickListener(listener: OnClickListener) {
        // The retry view is GONE outside the error state, so in practice this callback only fires
        // after showError.
        findViewById<TextView>(R.id.tv_state_retry).setOnClickListener {
            listener.onClick(
                findViewById<TextView>(R.id.tv_state_retry)
            )
        }
        PowAnimator.useAt(findViewById<TextView>(R.id.tv_state_retry)).touch()
            .setScale(1f)
            // 全局处理触摸事件
            .handleTouchOf(findViewById<TextView>(R.id.tv_state_retry))
    }
}
