/*
 * Binds an ActivityBean entry from a HomeGroupData into an ActivityItemView. Both the data and the
 * view are type-checked, and on any mismatch the holder is left unbound without error.
 */
package com.belnoren.home.viewholder

import android.view.View
import com.belnoren.home.bean.ActivityBean
import com.belnoren.home.bean.HomeGroupData
import com.belnoren.home.view.ActivityItemView

class HomeActivityViewHolder(itemView: View) : HomeBaseViewHolder(itemView) {
    override fun bindData(position: Int, data: HomeGroupData) {
        super.bindData(position, data)
        val itemData = data.itemData
        if (itemData is ActivityBean) {
            if (itemView is ActivityItemView) {
                (itemView as ActivityItemView).setData(itemData)
            }
        }
    }
}
