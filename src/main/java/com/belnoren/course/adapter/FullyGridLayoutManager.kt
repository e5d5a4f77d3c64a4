package com.belnoren.course.adapter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid that shows all of its rows at full height inside a scrolling page: it never scrolls
 * itself, so with wrap_content the list measures to the height of every row and the page around
 * it does the scrolling.
 */
class FullyGridLayoutManager(
    context: Context?,
    spanCount: Int,
    orientation: Int,
    reverseLayout: Boolean
) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean = false

    override fun canScrollHorizontally(): Boolean = false
}
