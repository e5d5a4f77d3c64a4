/*
 * Shows course chapters as an expandable RecyclerView list. setData turns each Chapter into a
 * parent row that holds child rows for its videos, and all rows live in one flat list, mData,
 * which the adapter reads directly. Tapping a parent calls toggle, which splices that chapter's
 * children in right after it or takes them out, and tells the adapter the exact range. The adapter
 * picks a parent or child holder from each entry's type ordinal, and each holder picks a rounded
 * or flat background from whether its row is first or last in its run. Tapping a video row posts a
 * VideoItemClickEvent on the default EventBus.
 */
package com.belnoren.course.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.course.bean.CourseDetailContentGroupData
import com.belnoren.course.bean.CourseDetailContentGroupType
import com.belnoren.home.bean.Chapter
import com.belnoren.home.bean.Video
import com.belnoren.home.event.VideoItemClickEvent
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.utils.ResUtils
import com.weizi.powanimator.PowAnimator
import com.weizi.powanimator.base.AnimConfig
import com.weizi.powanimator.controller.AnimState
import com.weizi.powanimator.property.ViewProperty
import org.greenrobot.eventbus.EventBus

/**
 * The adapter and layout manager are only created in onFinishInflate. If this view is built in
 * code rather than inflated from XML, mAdapter stays null and the notify calls in setData and
 * toggle do nothing.
 */
class CourseDetailListView : RecyclerView {

    companion object {
        private const val TAG = "CourseDetailListView::"

        /**
         * These are the shared arrow rotation targets: 90 degrees for an open chapter and -90 for
         * a closed one. They match the rotations that bindData sets directly.
         */
        private val mShowState = AnimState("show").add(ViewProperty.ROTATION, 90f)
        private val mHideState = AnimState("hide").add(ViewProperty.ROTATION, -90f)
    }

    /**
     * mData is the adapter's backing list, and its indices are adapter positions. It holds the
     * parent rows plus the children of each open parent, and each block of children sits directly
     * after its parent.
     */
    private val mData = ArrayList<CourseDetailContentGroupData>()

    private var mAdapter: DetailAdapter? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr)
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    /**
     * Only parent rows are added here; each parent keeps its children for toggle to insert later.
     * An empty input is ignored and leaves the previous rows on screen. With three chapters, index
     * 0 is the only first and index 2 the only last; a single chapter is both.
     */
    fun setData(data: List<Chapter>) {
        if (data.isNotEmpty()) {
            mData.clear()
            val size = data.size

            data.forEach { p ->
                val index = data.indexOf(p)
                val isFirst = index == 0
                val isLast = index == size - 1
                val children = p.videoList
                val parent = CourseDetailContentGroupData(data = p, isGroupFirst = isFirst, isGroupLast = isLast, index = index)
                parent.child = createChildData(parent, children)
                mData.add(parent)
            }
            // A full refresh is used because the whole list was replaced.
            mAdapter?.notifyDataSetChanged()
        }
    }

    private fun initView() {
        // The same dimension is used as padding on all four sides.
        layoutManager = LinearLayoutManager(context)
        mAdapter = DetailAdapter(context)
        adapter = mAdapter

        val margin = ResUtils.getDimens(R.dimen.public_content_margin)
        setPadding(margin, margin, margin, margin)
    }

    /**
     * Each video becomes a child entry that points back to its parent and keeps its index within
     * the chapter. A null or empty video list gives an empty list, not null.
     */
    private fun createChildData(parent: CourseDetailContentGroupData, children: MutableList<Video>?): MutableList<CourseDetailContentGroupData> {
        val childData = ArrayList<CourseDetailContentGroupData>()
        if (children != null && children.isNotEmpty()) {
            children.forEach { p ->
                val index = children.indexOf(p)
                childData.add(CourseDetailContentGroupData(data = p, parent = parent, index = index))
            }
        }
        return childData
    }

    /**
     * When a chapter is closed, its children are inserted from position+1: for a parent at 2 with
     * 3 videos, they take positions 3 to 5. When it is open, they are removed and the same range
     * is reported, which relies on them sitting directly after the parent. Chapters without
     * children, and entries no longer in mData, are left alone.
     */
    private fun toggle(data: CourseDetailContentGroupData) {
        if (data.hasChild().not()) {
            return
        }
        val children = data.child!!
        val childCount = children.size
        val isShow = data.isShow
        val position = mData.indexOf(data)
        if (position < 0) {
            return
        }

        if (isShow) {
            data.isShow = false
            mData.removeAll(children)
            mAdapter?.notifyItemRangeRemoved(position + 1, childCount)
        } else {
            data.isShow = true
            mData.addAll(position + 1, children)
            mAdapter?.notifyItemRangeInserted(position + 1, childCount)
        }
        // The arrow on the visible holder is animated to the new state. notifyItemChanged then
        // rebinds the row, so the divider and the arrow follow isShow.
        val holder = findViewHolderForAdapterPosition(position)
        if (holder is DetailParentViewHolder) {
            holder.updateArrow(data.isShow)
        }
        mAdapter?.notifyItemChanged(position)
    }

    /**
     * This gives the adapter one bind entry for both holder types.
     */
    private interface OnItemCallback {
        fun bindData(position: Int, data: CourseDetailContentGroupData)
    }

    private inner class DetailAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any view type other than the parent ordinal gets a child holder.
            return if (viewType == CourseDetailContentGroupType.ITEM_PARENT.ordinal) {
                DetailParentViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_course_detail_parent_item, parent, false))
            } else {
                DetailChildViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_course_detail_child_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is OnItemCallback) {
                holder.bindData(position, mData[position])
            }
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        override fun getItemViewType(position: Int): Int {
            return mData[position].type.ordinal
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    private inner class DetailParentViewHolder(view: View) : RecyclerView.ViewHolder(view), OnItemCallback {
        private val mIvArrow = view.findViewById<View>(com.belnoren.R.id.iv_arrow)
        private val mLine = view.findViewById<View>(R.id.view_bottom_line)
        private val mTvTitle = view.findViewById<TextView>(com.belnoren.R.id.tv_title)

        override fun bindData(position: Int, data: CourseDetailContentGroupData) {
            // The listener is set again on every bind, so a recycled row toggles the chapter it
            // now shows.
            itemView.setOnClickListener {
                toggle(data)
            }
            itemView.handleTouchDefault()
            val isShow = data.isShow
            // An open chapter hides its bottom divider.
            if (isShow) {
                mIvArrow.rotation = 90f
                mLine.visibility = View.GONE
            } else {
                mIvArrow.rotation = -90f
                mLine.visibility = View.VISIBLE
            }
            // The background follows the chapter's place among all chapters: rounded top for the
            // first, rounded bottom for the last, fully rounded for a lone chapter, and a flat
            // colour in between.
            if (data.isGroupFirst && data.isGroupLast.not()) {
                // 第一个
                itemView.setBackgroundResource(R.drawable.shape_public_card_top_bg)
            } else if (data.isGroupFirst.not() && data.isGroupLast) {
                // 最后一个
                itemView.setBackgroundResource(R.drawable.shape_public_card_bottom_bg)
            } else if (data.isGroupFirst && data.isGroupLast) {
                // 既是第一个，也是最后一个
                itemView.setBackgroundResource(R.drawable.shape_public_card_bg)
            } else {
                // 中间
                itemView.setBackgroundColor(ResUtils.getColor(R.color.public_card_bg))
            }
            if (data.data is Chapter) {
                mTvTitle.text = data.data.chapterName
            }
            // setTo jumps straight to the state, so a rebound row shows its arrow already in
            // place; updateArrow uses to, which animates the turn.
            PowAnimator.useAt(mIvArrow).state().setTo(if (isShow) mShowState else mHideState, AnimConfig())
        }

        fun updateArrow(isShow: Boolean) {
            PowAnimator.useAt(mIvArrow).state().to(if (isShow) mShowState else mHideState, AnimConfig())
        }
    }

    /**
     * This holder is not inner because it uses nothing from the outer view.
     */
    private class DetailChildViewHolder(view: View) : RecyclerView.ViewHolder(view), OnItemCallback {
        private val mRoot = view.findViewById<View>(R.id.cl_child_parent)
        private val mIvAvatar = view.findViewById<ImageView>(com.belnoren.R.id.iv_avatar)
        private val mTvTitle = view.findViewById<TextView>(com.belnoren.R.id.tv_title)
        private val mTvProgress = view.findViewById<TextView>(R.id.tv_progress)
        private val mTvTotalTime = view.findViewById<TextView>(R.id.tv_total_time)

        override fun bindData(position: Int, data: CourseDetailContentGroupData) {
            // Corner rounding follows the video's place within its own chapter, as the data entry
            // reports it.
            val first = data.isInParentFirst()
            val last = data.isInParentLast()
            if (first && last.not()) {
                // 第一个
                mRoot.setBackgroundResource(R.drawable.shape_course_child_card_top_bg)
            } else if (first.not() && last) {
                // 最后一个
                mRoot.setBackgroundResource(R.drawable.shape_course_child_card_bottom_bg)
            } else if (first && last) {
                // 既是第一个，也是最后一个
                mRoot.setBackgroundResource(R.drawable.shape_course_child_card_bg)
            } else {
                // 中间
                mRoot.setBackgroundColor(ResUtils.getColor(R.color.course_detail_child_bg_color))
            }
            // A click only posts an event; playback is left to subscribers of VideoItemClickEvent.
            mRoot.setOnClickListener {
                if (data.data is Video) {
                    // 发事件，准备播放视频
                    EventBus.getDefault().post(VideoItemClickEvent(data.data))
                }
            }

            if (data.data is Video) {
                mTvTitle.text = data.data.videoName
                mTvTotalTime.text = data.data.totalTime
                // A null viewPercent shows as 0, giving 已学习0%.
                mTvProgress.text = "已学习" + (data.data.viewPercent ?: 0) + "%"
            }
            // The avatar shows the default icon until the image has loaded.
            Glide.with(itemView).load("https://t7.baidu.com/it/u=318887420,2894941323&fm=193&f=GIF").placeholder(R.mipmap.icon_default_avatar).into(mIvAvatar)
            mRoot.handleTouchDefault()
        }
    }
}
