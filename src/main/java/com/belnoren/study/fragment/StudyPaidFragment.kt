package com.belnoren.study.fragment

import android.view.View
import com.belnoren.R
import com.belnoren.mine.bean.OrderBean
import com.belnoren.study.view.StudyPaidItemView

/**
 * The user's paid courses with their progress, in StudyPaidItemView cards.
 */
class StudyPaidFragment : StudyFreeFragment() {

    override val isFree = false

    override fun itemLayoutId() = R.layout.layout_study_paid_item

    override fun bindItem(itemView: View, item: OrderBean) {
        (itemView as? StudyPaidItemView)?.setData(item)
    }
}
