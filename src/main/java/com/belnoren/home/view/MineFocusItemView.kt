/*
 * Shows one followed or fan user with their avatar, name and counts, and a button that follows or
 * unfollows them. setData stores the FocusFansBean and styles the button from its isConcern()
 * value. A click calls focus or unFocus on the host activity's CommunityViewModel, toasts the
 * outcome and posts a CommunityFocusSuccessEvent on the default EventBus. The button's look is not
 * changed in the click path. It only changes when setData is called again.
 */
package com.belnoren.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.course.event.CommunityFocusSuccessEvent
import com.belnoren.course.viewmodel.CommunityViewModel
import com.belnoren.middle.RoundedCornersTransform
import com.belnoren.middle.extensions.getActivity
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.ResUtils
import com.belnoren.mine.bean.FocusFansBean
import org.greenrobot.eventbus.EventBus

class MineFocusItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {

        /**
         * These are the isConcern() values that refreshFocusView styles and that the click handler
         * uses to pick between focus and unfocus.
         */
        private const val STATUS_NOT_FOCUS = 0

        private const val STATUS_FOCUSED = 1
    }

    // 数据
    private var mData: FocusFansBean? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {
        findViewById<ConstraintLayout>(R.id.cl_focus_status).handleTouchDefault()
        findViewById<ConstraintLayout>(R.id.cl_focus_status).setOnClickListener {
            if (mData == null) return@setOnClickListener
            // Fetched on each click from the host activity's ViewModelProvider, so the view shares
            // the activity's CommunityViewModel instance.
            val model = ViewModelProvider(context.getActivity()!!).get(CommunityViewModel::class.java)
            // Any value other than STATUS_NOT_FOCUS takes the unfocus branch.
            if (mData!!.isConcern() == STATUS_NOT_FOCUS) {
                model.focus(mData?.id.toString(), {
                    context.toast("关注成功")
                    // The event carries the user id so listeners can react. The unfocus branch
                    // posts the same event with a false flag.
                    EventBus.getDefault().post(CommunityFocusSuccessEvent(mData?.id.toString()))
                }, {
                    // Failure toasts the server message, or the network error string when the
                    // message is null or empty.
                    context.toast(if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
                })
            } else {
                model.unFocus(mData?.id.toString(), {
                    context.toast("取消关注成功")
                    EventBus.getDefault().post(CommunityFocusSuccessEvent(mData?.id.toString(),false))
                }, {
                    context.toast(if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
                })
            }
        }
    }

    fun setData(bean: FocusFansBean?) {
        // The bean is assigned before the null check, so passing null clears the data and disables
        // the click. The avatar and texts from the previous bean stay on screen.
        mData = bean
        bean ?: return
        Glide.with(context)
            .load(bean.headImg)
            .placeholder(R.mipmap.icon_default_avatar)
            .transform(
                RoundedCornersTransform(
                    ResUtils.getDimens(R.dimen.public_bg_corner)
                )
            )
            .into(findViewById<ImageView>(R.id.iv_avatar))
        findViewById<TextView>(R.id.tv_nick_name).text = bean.username
        // For example, dynamicCount 12 and fans 30 show "12条 / 30粉丝".
        findViewById<TextView>(R.id.tv_focus_num).text = "${bean.dynamicCount}条 / ${bean.fans}粉丝"
        refreshFocusView(bean.isConcern())
    }

    private fun refreshFocusView(status: Int) {
        // Values other than 0 or 1 match no branch, and the button keeps its previous styling.
        when (status) {
            STATUS_NOT_FOCUS -> {
                findViewById<ConstraintLayout>(R.id.cl_focus_status).setBackgroundResource(R.drawable.shape_button_not_foucs)
                findViewById<ImageView>(R.id.iv_foucs_add).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_focus_status).text = "关注"
                findViewById<TextView>(R.id.tv_focus_status).setTextColor(ResUtils.getColor(R.color.public_primary_color))
            }

            STATUS_FOCUSED -> {
                findViewById<ConstraintLayout>(R.id.cl_focus_status).setBackgroundResource(R.drawable.shape_button_has_focus)
                findViewById<ImageView>(R.id.iv_foucs_add).visibility = View.GONE
                findViewById<TextView>(R.id.tv_focus_status).text = "取消关注"
                findViewById<TextView>(R.id.tv_focus_status).setTextColor(ResUtils.getColor(R.color.public_title_text_color))
            }
        }
    }
}
