/*
 * Binds a CourseBean entry into a CourseItemView. If either the data or the view is of another
 * type, nothing is bound and no error is raised.
 */
package com.belnoren.home.viewholder

import android.view.View
import com.belnoren.home.bean.CourseBean
import com.belnoren.home.bean.HomeGroupData
import com.belnoren.home.view.CourseItemView

class HomeCourseViewHolder(itemView: View) : HomeBaseViewHolder(itemView) {
    override fun bindData(position: Int, data: HomeGroupData) {
        super.bindData(position, data)
        val itemData = data.itemData
        if (itemData is CourseBean) {
            if (itemView is CourseItemView) {
                (itemView as CourseItemView).setData(itemData)
            }
        }
    }
}
