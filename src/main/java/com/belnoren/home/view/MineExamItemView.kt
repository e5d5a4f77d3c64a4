/*
 * Displays one exam activity entry in a row and lets the user open its detail screen, look up the
 * score or save the admission ticket image. The layout's child views are wired once after
 * inflation, and setData later supplies the ActivityBean and an optional host fragment. Every
 * click handler reads that stored bean, so clicks do nothing until setData has run. The score and
 * ticket requests go through a UserViewModel. While they run, the host fragment's loading dialog
 * is shown, and it is dismissed from each request's callbacks.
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
import com.belnoren.middle.extensions.getActivity
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.extensions.PictureUtils
import com.belnoren.middle.extensions.TimeUtils
import com.belnoren.middle.utils.ResUtils
import com.belnoren.mine.fragment.ExamDetailFragment
import com.belnoren.mine.viewmodel.UserViewModel

class MineExamItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr) {
    
    /**
     * Set only by setData; the whole row and both action handlers return early while it is null.
     */
    private var mData: ActivityBean? = null
    
    /**
     * Optional host whose loading dialog covers the score and ticket requests; when null, the
     * requests run with no dialog.
     */
    private var mParentFragment: BaseFragment? = null
    
    // Shares the activity's view model when hosted in an activity, otherwise uses a standalone one
    private val mViewModel: UserViewModel by lazy {
        // Being lazy, this is resolved on the first score or ticket click rather than when the
        // view is constructed.
        context.getActivity()?.let {
            ViewModelProvider(it).get(UserViewModel::class.java)
        } ?: UserViewModel()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // onFinishInflate runs after the XML children exist, so the findViewById lookups in
        // initView can find them here.
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_exam_certificate).handleTouchDefault()
        findViewById<TextView>(R.id.tv_exam_query).handleTouchDefault()
        findViewById<TextView>(R.id.tv_exam_download_ticket).handleTouchDefault()
        this.handleTouchDefault()
        
        setOnClickListener {
            // Guards against both missing data and an empty id, so the detail screen is never
            // opened without an id.
            if (mData?.id.isNullOrEmpty()) return@setOnClickListener
            startActivity(ExamDetailFragment()) {
                it.putExtra("id", mData!!.id)
                it.putExtra("from", "mine")
            }
        }
        findViewById<TextView>(R.id.tv_exam_download_ticket).setOnClickListener{ 
            onDownLoadTicketClick()
        }
        findViewById<TextView>(R.id.tv_exam_query).setOnClickListener{ 
            onExamQueryClick()
        }
    }

    private fun onExamQueryClick() {
        if (mData == null) return
        mParentFragment?.showLoadingDialog(false)
        // A null result shows the "score not published" dialog; otherwise the score goes into the
        // title, e.g. 85 gives "成绩分数：85分".
        mViewModel.getScore(mData!!.id){
            mParentFragment?.dismissLoadingDialog()
            if (it != null) {
                AlertDialog.Builder(context)
                    .setTitle("成绩分数：${it}分")
                    .setPositiveButton("好的",null)
                    .show()
            }else{
                AlertDialog.Builder(context)
                    .setTitle("成绩未公布")
                    .setPositiveButton("好的",null)
                    .show()
            }
        }
    }

    private fun onDownLoadTicketClick() {
        if (mData == null) return
        mParentFragment?.showLoadingDialog(false)
        // On success the returned url is saved as a picture, and the dialog is dismissed only in
        // the save callback. On failure the server message is toasted, falling back to the network
        // error string when it is empty.
        mViewModel.downloadTicket(mData!!.id, { url ->
            PictureUtils.save(context, url) {
                mParentFragment?.dismissLoadingDialog()
            }
        }, {
            context.toast(if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
            mParentFragment?.dismissLoadingDialog()
        })
    }

    fun setData(activityData: ActivityBean?, parentFragment: BaseFragment? = null) {
        // A null bean returns before any assignment, so the previously shown data and host
        // fragment are kept.
        if (activityData == null) return
        mParentFragment = parentFragment
        mData = activityData
        
        Glide.with(this)
            .load(activityData.activityCover)
            .placeholder(R.drawable.shape_public_place_holder_bg)
            .into(findViewById<ImageView>(R.id.iv_order_icon))
        
        findViewById<TextView>(R.id.tv_order_title).text = activityData.activityName
        // The time text is built from the start and end times by TimeUtils.
        findViewById<TextView>(R.id.tv_order_exam_time_desc).text = 
            TimeUtils.getExamShowTime(activityData.activityStartTime, activityData.activityEndTime)
        findViewById<TextView>(R.id.tv_order_exam_location_desc).text = activityData.orderAddr
    }
}
