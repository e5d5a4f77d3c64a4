/*
 * Shows the pictures chosen for a post as grid cells, plus one trailing "add" cell while fewer
 * than mSelectMax are chosen. mList is the only state: getItemCount, getItemViewType and
 * isShowAddItem all derive the add cell from its size, so a change to the list changes the grid's
 * shape. Clicks on the add cell go to mOnAddPicClickListener. Clicks and long clicks on a picture
 * cell go to the item listeners with the holder's current position. setList and remove leave
 * notifying to the caller, while delete notifies the adapter itself.
 */
package com.belnoren.course.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.middle.RoundedCornersTransform
import com.belnoren.middle.utils.ResUtils
import com.luck.picture.lib.entity.LocalMedia

/**
 * 发布页的图片九宫格：已选图片，未选满时末尾多一个"添加"格子（view type 1）
 */
class GridImageAdapter(context: Context, private val mOnAddPicClickListener: onAddPicClickListener?) :
    RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    companion object {
        /**
         * TYPE_CAMERA marks the trailing add cell and TYPE_PICTURE every picture cell, whatever
         * the names suggest.
         */
        const val TYPE_CAMERA = 1
        const val TYPE_PICTURE = 2
    }

    fun interface onAddPicClickListener {
        fun onAddPicClick()
    }

    interface OnItemClickListener {
        fun onItemClick(v: View?, position: Int)
    }

    fun interface OnItemLongClickListener {
        fun onItemLongClick(holder: RecyclerView.ViewHolder, position: Int, v: View)
    }

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private val mList: MutableList<LocalMedia> = ArrayList()
    /**
     * This is the picture cap, 9 unless set. When mList.size reaches it, the add cell is no longer
     * counted. Lowering it below the current size does not trim mList.
     */
    private var mSelectMax = 9
    private var mItemClickListener: OnItemClickListener? = null
    private var mItemLongClickListener: OnItemLongClickListener? = null

    /**
     * The pictures in grid order. Reordering this list (drag) reorders the grid.
     */
    val data: MutableList<LocalMedia> get() = mList

    fun setSelectMax(selectMax: Int) {
        mSelectMax = selectMax
    }

    /**
     * Replaces the pictures; null leaves the grid empty. The caller notifies the change.
     */
    fun setList(list: List<LocalMedia>?) {
        mList.clear()
        list?.let { mList.addAll(it) }
    }

    /**
     * Drops the picture at position without notifying; the caller notifies.
     */
    fun remove(position: Int) {
        if (position in mList.indices) {
            mList.removeAt(position)
        }
    }

    /**
     * Drops the picture at position and refreshes the cells after it (and the "add" cell).
     */
    fun delete(position: Int) {
        if (position in mList.indices) {
            mList.removeAt(position)
            notifyItemRemoved(position)
            // Every cell from position onward has moved up one place, so it is rebound along with
            // the add cell that follows them.
            notifyItemRangeChanged(position, mList.size)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mItemClickListener = listener
    }

    fun setItemLongClickListener(listener: OnItemLongClickListener?) {
        mItemLongClickListener = listener
    }

    /**
     * The add cell sits one past the last picture; with 3 pictures it is position 3. Once the cap
     * is reached no position equals mList.size, so this is never true.
     */
    private fun isShowAddItem(position: Int): Boolean = position == mList.size

    /**
     * For example, 4 pictures with a cap of 9 give 5 cells (4 pictures and the add cell), while 9
     * pictures give 9 cells and no add cell.
     */
    override fun getItemCount(): Int = if (mList.size < mSelectMax) mList.size + 1 else mList.size

    override fun getItemViewType(position: Int): Int = if (isShowAddItem(position)) TYPE_CAMERA else TYPE_PICTURE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Both view types inflate the same layout. onBindViewHolder tells them apart by showing or
        // hiding tvAdd and by clearing the image on the add cell.
        return ViewHolder(mInflater.inflate(R.layout.layout_grid_image_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.ivImage.setImageDrawable(null)
            holder.tvAdd.visibility = View.VISIBLE
            holder.itemView.setOnClickListener { mOnAddPicClickListener?.onAddPicClick() }
            // The add cell drops any long-click listener, so a long press on it never reaches
            // mItemLongClickListener.
            holder.itemView.setOnLongClickListener(null)
            return
        }
        holder.tvAdd.visibility = View.GONE
        // Here position < mList.size, because only the position equal to the size is the add cell.
        val media = mList[position]
        // The compressed (or cropped) file is the one that gets uploaded, so that is what is shown.
        val path = when {
            // The compressed path wins over the cut path when both are set. An empty path falls
            // through to the next choice, ending at the original path.
            media.isCompressed && !media.compressPath.isNullOrEmpty() -> media.compressPath
            media.isCut && !media.cutPath.isNullOrEmpty() -> media.cutPath
            else -> media.path
        }
        Glide.with(holder.itemView)
            .load(path)
            .placeholder(R.drawable.shape_public_place_holder_bg)
            .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
            .into(holder.ivImage)
        // adapterPosition is read when the click happens, not when the cell is bound, so the index
        // stays right after moves and deletes that did not rebind this holder.
        holder.itemView.setOnClickListener { v ->
            mItemClickListener?.onItemClick(v, holder.adapterPosition)
        }
        holder.itemView.setOnLongClickListener { v ->
            mItemLongClickListener?.onItemLongClick(holder, holder.adapterPosition, v)
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage: ImageView = itemView.findViewById(R.id.iv_grid_image)
        val tvAdd: TextView = itemView.findViewById(R.id.tv_grid_add)
    }
}
