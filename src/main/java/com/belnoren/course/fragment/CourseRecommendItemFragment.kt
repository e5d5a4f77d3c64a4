/*
 * Shows the recommend page as one flat list: each group is a title row followed by its course
 * rows. mData holds that list, and both the span lookup and the adapter index it by position, so
 * they must always see the same contents. requestData asks the shared view model and gets back
 * onSuccess or onError. Pull-to-refresh and the retry button both repeat the request.
 */
package com.belnoren.course.fragment

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.course.event.CourseGroupClickEvent
import com.belnoren.home.bean.CourseBean
import com.belnoren.home.bean.CourseRecommendGroupBean
import com.belnoren.home.bean.CourseRecommendGroupType
import com.belnoren.home.view.CourseItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.log
import com.belnoren.middle.utils.ResUtils
import kotlinx.android.synthetic.main.fragment_course_recommend_item.*
import org.greenrobot.eventbus.EventBus

/**
 * The "推荐" page of the course tabs: each recommend group is a title row with "more" and its
 * courses two per row. "more" posts CourseGroupClickEvent with the group name, so CourseFragment
 * switches to that type's tab.
 */
class CourseRecommendItemFragment : BaseFragment() {

    companion object {
        private const val TAG = "CourseRecommendItemFragment::"
    }

    private val mViewModel by lazy { ViewModelProvider(activity!!)[HomeViewModel::class.java] }

    /**
     * The title and course rows are interleaved exactly as the view model returns them. The
     * adapter position is the index into this list.
     */
    private val mData = mutableListOf<CourseRecommendGroupBean>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_recommend_item
    }

    override fun initView() {
        super.initView()
        val layoutManager = GridLayoutManager(context, 2)
        // Titles take the whole row, courses one of two columns.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // For example, [title, course, course, course, title] gives spans 2,1,1,1,2. The
                // third course sits alone in its row, and the next title starts a fresh row.
                return if (mData[position].type == CourseRecommendGroupType.TITLE) 2 else 1
            }
        }
        rv_course_recommend.layoutManager = layoutManager
        rv_course_recommend.adapter = RecommendAdapter()
        rv_course_recommend.addItemDecoration(CourseGridDecoration())
        // The whole list arrives in one response, so only pull-to-refresh is offered and there is
        // no load-more.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener {
            requestData()
        }
    }

    override fun initData() {
        super.initData()
        requestData()
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    private fun requestData() {
        // The full-page loading view shows only on the first load. On a refresh the old rows stay
        // visible under the refresh header.
        if (mData.isEmpty()) showLoading()
        mViewModel.getCourseRecommendData(::onSuccess, ::onError)
    }

    private fun onSuccess(data: List<CourseRecommendGroupBean>) {
        log("onSuccess: ${data.size}", TAG)
        refresh_layout.finishRefresh(true)
        // An empty result switches to the empty state but leaves mData unchanged.
        if (data.isEmpty()) {
            showEmpty("暂无课程")
            return
        }
        showContent()
        mData.clear()
        mData.addAll(data)
        // The whole list is replaced, so a full notify is used instead of per-item changes.
        rv_course_recommend.adapter?.notifyDataSetChanged()
    }

    private fun onError() {
        log("onError: ", TAG)
        // If nothing has loaded yet, the error view appears, and its retry leads back to
        // requestData. If rows are already shown, only the refresh header ends, marked as failed.
        if (mData.isEmpty()) {
            showError()
        } else {
            refresh_layout.finishRefresh(false)
        }
    }

    private inner class RecommendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // viewType is the row type's ordinal from getItemViewType. TITLE gets the title layout
            // and every other type gets the course layout.
            return if (viewType == CourseRecommendGroupType.TITLE.ordinal) {
                TitleViewHolder(inflater.inflate(R.layout.layout_course_recommend_title_item, parent, false))
            } else {
                CourseViewHolder(inflater.inflate(R.layout.layout_best_course_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = mData[position]
            // data is untyped: a title row carries the group name as a String, and a course row
            // carries a CourseBean. A value of the wrong type binds as null.
            if (holder is TitleViewHolder) holder.bind(item.data as? String)
            if (holder is CourseViewHolder) holder.bind(item.data as? CourseBean)
        }

        override fun getItemCount() = mData.size

        override fun getItemViewType(position: Int) = mData[position].type.ordinal
    }

    private class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mTvTitle = itemView.findViewById<TextView>(R.id.tv_course_group_title)
        private val mTvMore = itemView.findViewById<TextView>(R.id.tv_course_group_more)

        fun bind(type: String?) {
            mTvTitle.text = type
            mTvMore.handleTouchDefault()
            // The listener is replaced on each bind, so it always posts the name of the group
            // currently shown in this row.
            mTvMore.setOnClickListener {
                EventBus.getDefault().post(CourseGroupClickEvent(type))
            }
        }
    }

    private class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(course: CourseBean?) {
            (itemView as? CourseItemView)?.setData(course)
        }
    }
}

/**
 * Spacing for a two-column course grid: full-width rows get none, cells a margin on the outer
 * sides and a gap below.
 */
internal class CourseGridDecoration : RecyclerView.ItemDecoration() {
    /**
     * Only single-span cells get offsets. With a margin of 16, the left column gets 16 on the left
     * and 8 on the right, and the right column gets 8 and 16. The gap between the columns then
     * adds up to 16, the same as each outer edge.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Views without grid layout params get no offsets at all.
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        if (params.spanSize != 1) return
        val margin = ResUtils.getDimens(R.dimen.public_content_margin)
        outRect.left = if (params.spanIndex == 0) margin else margin / 2
        outRect.right = if (params.spanIndex == 0) margin / 2 else margin
        outRect.bottom = ResUtils.getDimens(R.dimen.public_bg_corner)
    }
}
