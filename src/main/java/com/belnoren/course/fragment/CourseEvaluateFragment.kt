/*
 * Shows a paged list of evaluations for one course and lets the user post a new one. Requests go
 * through an activity-scoped HomeViewModel, and the results come back to onSuccess or onError.
 * Those two methods update mData, the empty, error and content views, and the refresh_layout
 * indicators. mCurrentPage links the parts: pull-to-refresh and a posted evaluation reset it to 1,
 * load-more requests it as it stands, and only a non-empty success moves it forward. On page 1, a
 * title row holding the total count goes first, and each server row follows it.
 */
package com.belnoren.course.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.course.bean.CourseEvaluateBean
import com.belnoren.course.bean.CourseEvaluateResponse
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.TimeUtils
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.toLongSafe
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.AlertDialogFactory
import com.belnoren.middle.utils.ResUtils
import kotlinx.android.synthetic.main.fragment_course_evaluate.*

class CourseEvaluateFragment : BaseFragment() {

    // Scoped to the activity, so this instance is shared with anything else that uses the same
    // activity; activity!! throws if this is first read while the fragment is detached.
    private val mViewModel by lazy {
        ViewModelProvider(activity!!).get(HomeViewModel::class.java)
    }

    // Backs the adapter directly; after a first-page success, index 0 is the synthetic title row
    // of type 1.
    private val mData = mutableListOf<CourseEvaluateBean>()

    // Page number that the next requestData call sends.
    private var mCurrentPage = 1

    // Kept so the submit success callback can dismiss the dialog it came from.
    private var mEvaluateDialog: AlertDialog? = null

    companion object {
        private const val PARAM_ID = "id"
        private const val TAG = "CourseEvaluateFragment::"

        /**
         * The id stored here is read back in initData and sent with every list and evaluation
         * request.
         */
        fun newInstance(id: String) = CourseEvaluateFragment().apply {
            val args = Bundle()
            args.putString(PARAM_ID, id)
            this.arguments = args
        }
    }

    // Stays empty if the arguments carry no id, and the empty value is still sent.
    private var mCourseId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun getLayoutId() = R.layout.fragment_course_evaluate

    override fun initView() {
        super.initView()

        rv_course_item.adapter = DetailAdapter()
        rv_course_item.layoutManager = LinearLayoutManager(context)
        initListener()
    }

    override fun initData() {
        super.initData()
        mCourseId = arguments?.getString(PARAM_ID) ?: ""
        requestData()
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    // The full-screen loading state appears only while no rows exist; refresh and load-more over
    // existing rows rely on refresh_layout's own indicators instead.
    internal fun requestData() {
        if (mData.isEmpty()) {
            showLoading()
        }
        mViewModel.getEvaluateData(
            mCurrentPage,
            mCourseId,
            onSuccess = {
                onSuccess(it)
            },
            onError = {
                onError()
            }
        )
    }

    internal fun onSuccess(data: CourseEvaluateResponse) {
        log("onSuccess: size: ${data.course?.size}", TAG)
        val results = data.course
        if (results.isNullOrEmpty()) {
            // A null list counts as a failed request. An empty later page ends the paging, and an
            // empty first page clears the rows and shows the empty state.
            if (data.course == null) {
                onError()
            } else if (mCurrentPage > 1) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                refresh_layout.finishRefresh(true)
                mData.clear()
                rv_course_item.adapter?.notifyDataSetChanged()
                showEmpty("暂无评价")
            }
        } else {
            // The first non-empty result after an empty or error state makes the list visible
            // again.
            if (mData.isEmpty()) {
                refresh_layout.visibility = View.VISIBLE
                showContent()
            }
            // For example, with totalPage 3, a page-3 success turns off load-more, and
            // mCurrentPage then becomes 4.
            if (mCurrentPage >= data.totalPage) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            // A first page replaces everything, so 10 results give 11 rows with the title row
            // included.
            if (mCurrentPage == 1) {
                refresh_layout.finishRefresh(true)
                mData.clear()
                // Title item on top that shows the total count
                mData.add(
                    CourseEvaluateBean(
                        "",
                        "",
                        "",
                        "",
                        "",
                        0,
                        "",
                        1,
                        data.totalCount
                    )
                )
                mData.addAll(results)
                rv_course_item.adapter?.notifyDataSetChanged()
            } else {
                refresh_layout.finishLoadMore(true)
                mData.addAll(results)
                // For example, 11 existing rows plus 10 results make a size of 21, so the inserted
                // range starts at 11 with a count of 10.
                rv_course_item.adapter?.notifyItemRangeInserted(mData.size - results.size, results.size)
            }
            // The page advances only after a non-empty success, so a failed load-more
            // asks for the same page again.
            mCurrentPage++
        }
    }

    // Without rows the whole screen shows the error state; with rows present, both indicators are
    // only stopped with a failure flag and the list is kept.
    internal fun onError() {
        log("onError: ", TAG)
        if (mData.isEmpty()) {
            showError()
        } else {
            refresh_layout.finishRefresh(false)
            refresh_layout.finishLoadMore(false)
        }
    }

    // Empty text only shows a toast and leaves the dialog open. A null score is sent as "5", and
    // toInt drops any fraction, so 4.5 becomes "4". On success the list reloads from page 1.
    fun evaluateCourse() {
        mEvaluateDialog = AlertDialogFactory.createEvaluateDialog(activity!!) { contentEt, score ->
            if (contentEt?.text?.toString().isNullOrEmpty()) {
                activity.toast("输入内容不能为空")
            } else {
                mViewModel.evaluateCourse(
                    score?.toInt()?.toString() ?: "5",
                    contentEt!!.text.toString(),
                    mCourseId,
                    onSuccess = {
                        activity.toast("评论成功")
                        mEvaluateDialog?.dismiss()
                        mCurrentPage = 1
                        requestData()
                    },
                    onError = {
                        activity.toast(
                            if (it.isNullOrEmpty()) {
                                // Used when the server gives no message of its own.
                                ResUtils.getString(R.string.public_net_error)
                            } else {
                                it
                            }
                        )
                    }
                )
            }
        }
    }

    // Load-more asks for mCurrentPage as it stands, while refresh first resets it to 1, so the
    // page-1 branch of onSuccess rebuilds the whole list.
    private fun initListener() {
        refresh_layout.setOnLoadMoreListener {
            log("initListener: ", TAG)
            requestData()
        }
        refresh_layout.setOnRefreshListener {
            mCurrentPage = 1
            requestData()
        }
    }

    // Both holders implement this, so onBindViewHolder can bind through one check without knowing
    // the concrete holder class.
    private interface OnItemCallback {

        fun bindData(position: Int, data: CourseEvaluateBean)

    }

    private class DetailTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        OnItemCallback {
        private val mTvCount: TextView = itemView.findViewById(R.id.tv_evaluate_total_num)
        @SuppressLint("SetTextI18n")
        override fun bindData(position: Int, data: CourseEvaluateBean) {
            // With a count of 0 or less the text is not set, so the view keeps its layout text or
            // whatever a recycled holder last showed.
            if (data.totalCount > 0){
                mTvCount.text = "共" + data.totalCount + "条评论"
            }
        }

    }

    private class DetailContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        OnItemCallback {

        private val mTvNickName: TextView = itemView.findViewById(com.belnoren.R.id.tv_nick_name)
        private val mTvTime: TextView = itemView.findViewById(R.id.tv_time)
        private val mTvContent: TextView = itemView.findViewById(com.belnoren.R.id.tv_content)
        private val mRb: RatingBar = itemView.findViewById(R.id.rb_evaluate)

        @SuppressLint("SimpleDateFormat")
        override fun bindData(position: Int, data: CourseEvaluateBean) {
            mTvNickName.text = data.userName.orEmpty()
            val time =
                TimeUtils.getDefaultFormat().format(data.createTime.toLongSafe(0L))
            mTvTime.text = time
            mTvContent.text = data.evaluateText
            // Stars follow the server score unchanged.
            mRb.rating = data.score
        }

    }

    private inner class DetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Type 0 is an evaluation row and type 1 is the title row; any other type also falls
            // back to the title layout.
            return when (viewType) {
                0 -> {
                    DetailContentViewHolder(
                        LayoutInflater.from(context)
                            .inflate(R.layout.layout_course_detail_content_item, parent, false)
                    )
                }
                1 -> {
                    DetailTitleViewHolder(
                        LayoutInflater.from(context)
                            .inflate(R.layout.layout_course_detail_title_item, parent, false)
                    )
                }

                else -> {
                    DetailTitleViewHolder(
                        LayoutInflater.from(context)
                            .inflate(R.layout.layout_course_detail_title_item, parent, false)
                    )
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Guards against holders that don't implement OnItemCallback, though both created here
            // do.
            if (holder is OnItemCallback) {
                holder.bindData(position, mData[position])
            }
        }

        override fun getItemCount() = mData.size

        /**
         * The bean's type field alone chooses the layout used in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int) = mData[position].type

        /**
         * Ids follow position, so an item's id changes whenever rows shift.
         */
        override fun getItemId(position: Int) = position.toLong()

    }

}
