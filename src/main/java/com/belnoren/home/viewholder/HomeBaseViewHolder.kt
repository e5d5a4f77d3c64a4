/*
 * bindData receives the row position and its HomeGroupData. This default binds nothing, and
 * subclasses call it before their own binding.
 */
package com.belnoren.home.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.home.bean.HomeGroupData

/**
 * 具体 item 的绑定数据
 */

open class HomeBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bindData(position: Int, data: HomeGroupData) {

    }
}
