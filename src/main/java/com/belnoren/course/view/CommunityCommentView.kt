/*
 * Shows a post's comments as one inflated row each inside a vertical LinearLayout. setData
 * rebuilds all the rows every time it is called. Tapping a row hands that row's CommentInfo to the
 * listener, and the view hides itself when there are no comments.
 */
package com.belnoren.course.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belnoren.R
import com.belnoren.course.bean.CommentInfo

/**
 * 动态的评论列表，每条评论一行，点击某一行可以回复该评论人；没有评论时隐藏
 */
class CommunityCommentView : LinearLayout {

    interface OnCommentItemClickListener {
        fun onCommentItemClick(data: CommentInfo)
    }

    private var mListener: OnCommentItemClickListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr)
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle)

    init {
        orientation = VERTICAL
        // The view stays hidden until setData receives a non-empty list.
        visibility = View.GONE
    }

    fun setOnCommentItemClickListener(listener: OnCommentItemClickListener?) {
        mListener = listener
    }

    /**
     * Rebuilds every row. A reply reads "名字 回复 名字: 内容", a plain comment "名字: 内容".
     */
    fun setData(data: List<CommentInfo>?) {
        // The old rows are removed first, so repeated calls replace the rows instead of stacking
        // them.
        removeAllViews()
        if (data.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        data.forEach { comment ->
            val row = LayoutInflater.from(context).inflate(R.layout.layout_community_comment_item, this, false)
            // A null or empty replyUserName selects the plain "name: text" form.
            row.findViewById<TextView>(R.id.tv_comment).text = if (comment.replyUserName.isNullOrEmpty()) {
                "${comment.commentUserName}: ${comment.commentText}"
            } else {
                "${comment.commentUserName} 回复 ${comment.replyUserName}: ${comment.commentText}"
            }
            // mListener is read at click time, so a listener set after setData still receives the
            // clicks.
            row.setOnClickListener { mListener?.onCommentItemClick(comment) }
            addView(row)
        }
    }
}
