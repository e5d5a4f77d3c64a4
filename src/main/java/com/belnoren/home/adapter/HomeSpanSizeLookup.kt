/*
 * Makes course items take one grid span and every other row type two, reading each row's type
 * through HomeAdapter.getItemViewType.
 */
package com.belnoren.home.adapter

import androidx.recyclerview.widget.GridLayoutManager

import com.belnoren.home.bean.HomeGroupType

class HomeSpanSizeLookup(
    private val adapter: HomeAdapter,
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val viewType = adapter.getItemViewType(position)
        return if (viewType == HomeGroupType.ITEM_COURSE.ordinal) {
            1
        } else {
            2
        }
    }
}
