/*
 * Shows the avatars of the users who liked a post in a wrapping grid. setData copies the likers
 * into mData, which the inner adapter reads, and hides the view when that copy is empty.
 */
package com.belnoren.course.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.course.bean.LikeUserInfo
import com.belnoren.middle.RoundedCornersTransform
import com.belnoren.middle.utils.ResUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

/**
 * 点赞人头像列表，没有点赞时隐藏
 */
class CommunityLikeView : RecyclerView {

    private val mData = ArrayList<LikeUserInfo>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr)
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle)

    init {
        // Avatars run in a row and wrap onto the next line when the row is full.
        layoutManager = FlexboxLayoutManager(context).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
        }
        adapter = LikeAdapter()
        // Nested scrolling is off, so this list does not take part in the nested scrolling of a
        // parent scrolling container.
        isNestedScrollingEnabled = false
        visibility = View.GONE
    }

    fun setData(data: List<LikeUserInfo>?) {
        // The list is copied, so later changes to the caller's list show only after another call.
        mData.clear()
        data?.let { mData.addAll(it) }
        // An empty or null input hides the whole list instead of leaving an empty gap.
        visibility = if (mData.isEmpty()) View.GONE else View.VISIBLE
        adapter?.notifyDataSetChanged()
    }

    inner class LikeAdapter : Adapter<LikeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikeViewHolder {
            return LikeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_community_like_item, parent, false))
        }

        override fun onBindViewHolder(holder: LikeViewHolder, position: Int) {
            Glide.with(holder.itemView)
                .load(mData[position].headImg)
                .placeholder(R.mipmap.icon_default_avatar)
                .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
                .into(holder.ivAvatar)
            // The liker's name becomes the avatar's content description, read out by accessibility
            // services.
            holder.ivAvatar.contentDescription = mData[position].userName
        }

        override fun getItemCount(): Int = mData.size
    }

    class LikeViewHolder(itemView: View) : ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_like_avatar)
    }
}
