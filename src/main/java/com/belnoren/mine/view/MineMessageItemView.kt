/*
 * A ConstraintLayout row that shows one message. setData loads the icon through Glide, sets the
 * title and subtitle text, and keeps the bean. Clicking the row hands that bean's messageType and
 * contentId to CommonUtils.commonJump. The listener and touch scaling are attached in
 * onFinishInflate, so the row must be inflated from XML that contains the child ids it looks up.
 */
package com.belnoren.mine.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.middle.extensions.CommonUtils
import com.belnoren.middle.extensions.handleTouchScale
import com.belnoren.mine.bean.MessageBean

class MineMessageItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "MineMessageItemView::"
    }

    /**
     * Stays null until setData receives a non-null bean, and clicks before then do nothing.
     */
    private var mData: MessageBean? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {
        setOnClickListener {
            if (mData != null) {
                val messageType: Int = mData!!.messageType
                CommonUtils.commonJump(context, messageType, mData!!.contentId)
            }
        }
        handleTouchScale()
    }


    fun setData(bean: MessageBean?) {
        // A null bean leaves the earlier data and views unchanged.
        if (bean != null) {
            mData = bean
            val icon = findViewById<ImageView>(R.id.iv_icon)
            // The placeholder drawable shows until the picture at picUrl has loaded.
            Glide.with(this)
                .load(bean.picUrl)
                .placeholder(R.drawable.shape_public_place_holder_bg)
                .into(icon)

            findViewById<TextView>(R.id.tv_message_title).text =
                bean.messageTitile
            findViewById<TextView>(R.id.tv_message_sub_title).text =
                bean.messageContent
        }
    }

}
