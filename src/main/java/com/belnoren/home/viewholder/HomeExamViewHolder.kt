/*
 * Binds an ActivityBean into an ExamItemView and styles the row by its place in its group. The
 * last row gets the card-bottom background drawable and no divider. Other rows get the plain card
 * color and a visible divider.
 */
package com.belnoren.home.viewholder

import android.view.View
import com.belnoren.R
import com.belnoren.home.bean.ActivityBean
import com.belnoren.home.bean.HomeGroupData
import com.belnoren.home.view.ExamItemView
import com.belnoren.middle.utils.ResUtils

class HomeExamViewHolder(itemView: View) : HomeBaseViewHolder(itemView) {
    override fun bindData(position: Int, data: HomeGroupData) {
        super.bindData(position, data)
        val lineView: View = itemView.findViewById(R.id.view_bottom_line)
        // Both branches set background and divider every time, since a recycled holder may still
        // carry the other state.
        if (data.isGroupLast) {
            // 展示底部背景
            itemView.setBackgroundResource(R.drawable.shape_public_card_bottom_bg)
            lineView.visibility = View.GONE
        } else {
            itemView.setBackgroundColor(
                ResUtils.getColor(
                    R.color.public_card_bg
                )
            )
            lineView.visibility = View.VISIBLE
        }
        val itemData = data.itemData
        if (itemData is ActivityBean) {
            if (itemView is ExamItemView) {
                (itemView as ExamItemView).setData(itemData)
            }
        }
    }
}
