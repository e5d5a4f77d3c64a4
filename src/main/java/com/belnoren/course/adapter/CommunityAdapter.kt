/*
 * Feeds a RecyclerView from a private mutable list of CommunityBean, and `data` exposes that same
 * list as read-only. Each item's CommunityType ordinal is its view type. onCreateViewHolder uses
 * that type to pick one of three layouts and holder classes, and all of them are handled as
 * CommunityNoPicViewHolder. Each mutating method changes the list first and then sends the
 * matching item-range notification, so the RecyclerView sees positions that are already current.
 */
package com.belnoren.course.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.course.bean.CommunityBean
import com.belnoren.course.bean.CommunityType
import com.belnoren.course.viewholder.CommunityMorePicViewHolder
import com.belnoren.course.viewholder.CommunityNoPicViewHolder
import com.belnoren.course.viewholder.CommunitySinglePicViewHolder
import com.belnoren.middle.extensions.log

class CommunityAdapter(val context: Context) : RecyclerView.Adapter<CommunityNoPicViewHolder>() {

    private val mData = mutableListOf<CommunityBean>()

    val data: List<CommunityBean> get() = mData

    /**
     * An empty input leaves the old items in place, so this method cannot be used to clear the
     * list.
     */
    fun setData(data: List<CommunityBean>) {
        if (data.isNotEmpty()) {
            mData.clear()
            mData.addAll(data)
            notifyDataSetChanged()
        }
    }

    fun addData(data: CommunityBean) {
        mData.add(data)
        notifyItemInserted(mData.size - 1)
    }

    fun addAllData(data: List<CommunityBean>) {
        if (data.isNotEmpty()) {
            mData.addAll(data)
            // Example: with 5 items, adding 3 makes the size 8, so the range starts at 8 − 3 = 5
            // with a count of 3.
            notifyItemRangeInserted(mData.size - data.size, data.size)
        }
    }

    fun removeData(data: CommunityBean?) {
        if (data == null) return
        val index = mData.indexOf(data)
        // indexOf returns −1 when the item is absent, which falls outside the range, so nothing is
        // removed or notified.
        if (index in 0..<mData.size) {
            mData.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun updateDataByPublishUserId(id: String, focus: Boolean = true) {

        val indexList = mutableListOf<Int>()
        mData.forEach {
            val index = mData.indexOf(it)
            // The numeric userId is compared as a string. A null publishUserInfo or userId yields
            // null, which never equals id. A match sets focus to 1 when focus is true and to 0
            // when it is false.
            if (id == it.publishUserInfo?.userId?.toString()) {
                it.focus = if (focus) 1 else 0
                indexList.add(index)
            }
        }
        // Notifications are sent only after the loop, one change event for each matched position.
        indexList.forEach {
            if (it in 0..<mData.size) {
                notifyItemChanged(it)
            }
        }
    }

    fun isEmpty(): Boolean = mData.isEmpty()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommunityNoPicViewHolder {
        log("onCreateViewHolder: $viewType", TAG)
        // Any unknown ordinal falls back to the no-pic layout and holder.
        val holder = when (viewType) {
            CommunityType.ITEM_NO_PIC.ordinal -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_community_no_pic_item, parent, false)
                CommunityNoPicViewHolder(view)
            }

            CommunityType.ITEM_ONE_PIC.ordinal -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_community_single_pic_item, parent, false)
                CommunitySinglePicViewHolder(view)
            }

            CommunityType.ITEM_MORE_PIC.ordinal -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_community_more_pic_item, parent, false)
                CommunityMorePicViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_community_no_pic_item, parent, false)
                CommunityNoPicViewHolder(view)
            }
        }
        return holder

    }

    override fun onBindViewHolder(holder: CommunityNoPicViewHolder, position: Int) {
        // The holder receives both the adapter position and the bean at that position.
        holder.bindData(position, mData[position])
    }

    override fun getItemViewType(position: Int): Int = mData[position].type.ordinal

    override fun getItemCount(): Int = mData.size

    /**
     * The id equals the position, so an item's id changes whenever an earlier item is inserted or
     * removed.
     */
    override fun getItemId(position: Int): Long = position.toLong() // 使用position作为Item的唯一标识




    companion object {
        private const val TAG = "CommunityAdapter::"
    }
}
