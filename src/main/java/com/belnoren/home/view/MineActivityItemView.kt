/*
 * A list row that shows one activity record and offers three actions on it. `setData` stores the
 * bean and the hosting fragment, then fills the cover, name, time range and address. Tapping the
 * row opens the detail screen. The two text buttons either download a ticket image and save it, or
 * fetch a score and show it in a dialog. All three handlers do nothing until `setData` has
 * received a non-null bean.
 */
package com.belnoren.home.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.bean.ActivityBean
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.PictureUtils
import com.belnoren.middle.extensions.TimeUtils
import com.belnoren.middle.extensions.getActivity
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.ResUtils
import com.belnoren.mine.fragment.ActivityDetailFragment
import com.belnoren.mine.viewmodel.UserViewModel
import com.weizi.powanimator.PowAnimator

class MineActivityItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr) {

    // Shares the hosting activity's view model; falls back to a standalone one without an activity
    private val mViewModel: UserViewModel by lazy {
        (context.getActivity() ?: return@lazy UserViewModel()).let {
            // `ViewModelProvider` returns the same instance for every row in one activity, so all
            // rows share one view model.
            ViewModelProvider(it).get(UserViewModel::class.java)
        }
    }

    /**
     * Stays null until `setData` gets a non-null bean.
     */
    private var mActivityData: ActivityBean? = null

    /**
     * When this is null, no loading dialog is shown or dismissed, but the requests still run.
     */
    private var mParentFragment: BaseFragment? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This runs after inflation, because `findViewById` needs the XML children to already
        // exist.
        initView()
    }

    private fun initView() {
        // The press animation covers the whole row, not only its buttons.
        PowAnimator.useAt(this).touch().handleTouchOf(this)
        findViewById<TextView>(R.id.tv_exam_download_ticket).handleTouchDefault()
        findViewById<TextView>(R.id.tv_exam_query).handleTouchDefault()

        setOnClickListener {
            mActivityData?.run {
                this@MineActivityItemView.startActivity(ActivityDetailFragment()) {
                    // The extras carry the record id and "mine" as the origin marker for the
                    // detail screen.
                    it.putExtra("id", this@run.id)
                    it.putExtra("from", "mine")
                }
            }
        }

        findViewById<TextView>(R.id.tv_exam_download_ticket).setOnClickListener {
            onDownLoadTicketClick()
        }

        findViewById<TextView>(R.id.tv_exam_query).setOnClickListener {
            onExamQueryClick()
        }
    }

    private fun onDownLoadTicketClick() {
        mActivityData?.run {
            mParentFragment?.showLoadingDialog(false)
            mViewModel.downloadTicket(
                id,
                {
                    // On success the loading dialog is dismissed only from the save callback, so
                    // it stays up until saving finishes.
                    PictureUtils.save(context, it) {
                        mParentFragment?.dismissLoadingDialog()
                    }
                },
                {
                    // A null or empty error message falls back to the generic network-error
                    // string.
                    context.toast(if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
                    mParentFragment?.dismissLoadingDialog()
                })
        }
    }

    private fun onExamQueryClick() {
        mActivityData?.run {
            mParentFragment?.showLoadingDialog(false)
            mViewModel.getScore(id) {
                mParentFragment?.dismissLoadingDialog()
                // A null score means results are not yet published; otherwise the score is shown
                // in the dialog title.
                if (it != null) {
                    AlertDialog.Builder(context).setTitle("成绩分数：${it}分")
                        .setPositiveButton("好的", null).show()
                } else {
                    AlertDialog.Builder(context).setTitle("成绩未公布")
                        .setPositiveButton("好的", null).show()
                }
            }
        }
    }

    fun setData(activityData: ActivityBean?, parentFragment: BaseFragment? = null) {
        // A null bean leaves the previous data, fragment and displayed content unchanged.
        if (activityData == null) {
            return
        }
        mActivityData = activityData
        this.mParentFragment = parentFragment
        Glide.with(this).load(activityData.activityCover).into(findViewById<ImageView>(R.id.iv_order_icon))
        findViewById<TextView>(R.id.tv_order_title).text = activityData.activityName
        findViewById<TextView>(R.id.tv_order_exam_time_desc).text =
            TimeUtils.getExamShowTime(activityData.activityStartTime, activityData.activityEndTime)
        findViewById<TextView>(R.id.tv_order_exam_location_desc).text = activityData.orderAddr
    }
}
