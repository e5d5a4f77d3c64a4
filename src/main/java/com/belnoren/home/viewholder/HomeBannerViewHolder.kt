/*
 * Passes the group's item data to a HomeBannerView as a list of BannerBean. The cast checks only
 * that itemData is a List, not its element type.
 */
package com.belnoren.home.viewholder

import android.view.View
import com.belnoren.home.bean.BannerBean
import com.belnoren.home.bean.HomeGroupData
import com.belnoren.home.view.HomeBannerView

class HomeBannerViewHolder(itemView: View) : HomeBaseViewHolder(itemView) {
    override fun bindData(position: Int, data: HomeGroupData) {
        super.bindData(position, data)
        val itemData = data.itemData
        if (itemView is HomeBannerView) {
            (itemView as HomeBannerView).setData(itemData as List<BannerBean>)
        }
    }
}
