/*
 * Drives the home page RecyclerView from a flat list of HomeGroupData rows, each tagged with a
 * HomeGroupType. getItemViewType returns that type's ordinal. onCreateViewHolder maps the ordinal
 * back to a layout and holder class, and onBindViewHolder passes the position and row to the
 * holder's bindData. setData replaces all rows and addData appends one. HomeSpanSizeLookup reads
 * getItemViewType to size grid cells, so the same ordinals decide both the view built and the cell
 * width.
 */
package com.belnoren.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belnoren.R
import com.belnoren.home.bean.HomeGroupData
import com.belnoren.home.bean.HomeGroupType
import com.belnoren.home.viewholder.HomeActivityViewHolder
import com.belnoren.home.viewholder.HomeBannerViewHolder
import com.belnoren.home.viewholder.HomeBaseViewHolder
import com.belnoren.home.viewholder.HomeCourseViewHolder
import com.belnoren.home.viewholder.HomeExamViewHolder
import com.belnoren.home.viewholder.HomeNewsViewHolder
import com.belnoren.home.viewholder.HomeTitleViewHolder
import com.belnoren.middle.extensions.log

class HomeAdapter(val context: Context) : RecyclerView.Adapter<HomeBaseViewHolder>() {
    companion object {
        private const val TAG = "HomeAdapter::"
    }

    /**
     * The adapter owns this list; rows from callers are copied in, so later changes to a passed-in
     * list do not reach it without another setData.
     */
    private val mData: MutableList<HomeGroupData> = ArrayList()

    /**
     * An empty list is ignored rather than clearing, so the previous rows stay shown. A non-empty
     * list replaces every row and redraws the whole list.
     */
    fun setData(data: List<HomeGroupData>) {
        if (data.isNotEmpty()) {
            this.mData.clear()
            this.mData.addAll(data)
            notifyDataSetChanged()
        }
    }

    /**
     * Only the new last index is notified. With 5 rows the new row lands at index 5 and
     * notifyItemInserted(5) is sent.
     */
    fun addData(data: HomeGroupData) {
        this.mData.add(data)
        notifyItemInserted(mData.size - 1)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): HomeBaseViewHolder {
        log("onCreateViewHolder: "+viewType, TAG)
        // viewType is always a HomeGroupType ordinal from getItemViewType. QUICK_ACCESS and FOOTER
        // get the plain base holder. The four TITLE types share HomeTitleViewHolder, with course
        // and activity titles using the same layout.
        return if (viewType == HomeGroupType.BANNER.ordinal) {
            HomeBannerViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_home_banner_view,
                    parent,
                    false
                )
            )
        } else if (viewType == HomeGroupType.QUICK_ACCESS.ordinal) {
            HomeBaseViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_home_quick_access,
                    parent,
                    false
                )
            )
        } else if (viewType == HomeGroupType.TITLE_COURSE.ordinal) {
            HomeTitleViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_home_title_item,
                    parent,
                    false
                )
            )
        } else if (viewType == HomeGroupType.TITLE_ACTIVITY.ordinal) {
            HomeTitleViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_home_title_item,
                    parent,
                    false
                )
            )
        } else if (viewType == HomeGroupType.TITLE_EXAM.ordinal) {
            HomeTitleViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_home_exam_title_item,
                    parent,
                    false
                )
            )
        } else if (viewType == HomeGroupType.TITLE_NEWS.ordinal) {
            HomeTitleViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_home_news_title_item,
                    parent,
                    false
                )
            )
        } else if (viewType == HomeGroupType.ITEM_COURSE.ordinal) {
            HomeCourseViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_best_course_item,
                    parent,
                    false
                )
            )
        } else if (viewType == HomeGroupType.ITEM_ACTIVITY.ordinal) {
            HomeActivityViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_hot_activity_item,
                    parent,
                    false
                )
            )
        } else if (viewType == HomeGroupType.ITEM_EXAM.ordinal) {
            HomeExamViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_hot_activity_list_item,
                    parent,
                    false
                )
            )
        } else if (viewType == HomeGroupType.ITEM_NEWS.ordinal) {
            HomeNewsViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_news_item,
                    parent,
                    false
                )
            )
        } else if (viewType == HomeGroupType.FOOTER.ordinal) {
            HomeBaseViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_item_end_data,
                    parent,
                    false
                )
            )
        } else {
            // This is the fallback for any ordinal not matched above.
            HomeBaseViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_search_word_item,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: HomeBaseViewHolder, position: Int) {
        // The holder was created for this same row's type, so bindData receives the kind of row
        // its class was chosen for.
        holder.bindData(position, mData[position])
    }

    override fun getItemViewType(position: Int): Int {
        // These ordinal numbers are what onCreateViewHolder compares against, so both must keep
        // reading the type the same way.
        return mData[position].type.ordinal
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemId(position: Int): Long {
        // Ids follow position, so a row's id shifts whenever rows before it are inserted.
        return position.toLong()
    }
}
