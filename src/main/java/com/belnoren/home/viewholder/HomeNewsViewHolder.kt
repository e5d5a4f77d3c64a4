/*
 * Binds a NewsBean into a NewsItemView and hides the bottom divider line on the group's last row.
 */
package com.belnoren.home.viewholder

import android.view.View
import com.belnoren.R
import com.belnoren.home.bean.HomeGroupData
import com.belnoren.home.bean.NewsBean
import com.belnoren.home.view.NewsItemView

class HomeNewsViewHolder(itemView: View) : HomeBaseViewHolder(itemView) {
    override fun bindData(position: Int, data: HomeGroupData) {
        super.bindData(position, data)
        val lineView: View = itemView.findViewById(R.id.view_bottom_line)
        // Visibility is set in both branches so a recycled holder never keeps a stale divider
        // state; data of another type leaves the item unbound.
        if (data.isGroupLast) {
            lineView.visibility = View.GONE
        } else {
            lineView.visibility = View.VISIBLE
        }
        val itemData = data.itemData
        if (itemData is NewsBean) {
            if (itemView is NewsItemView) {
                (itemView as NewsItemView).setData(itemData)
            }
        }
    }
}
