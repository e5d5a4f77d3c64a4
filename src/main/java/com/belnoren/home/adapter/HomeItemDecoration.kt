/*
 * Adds spacing around home list cells, based on each cell's grid span and its holder class. Span-1
 * cells, which are the course items under HomeSpanSizeLookup, get left and bottom gaps, plus a
 * right gap when they sit in the second column. Activity holders get side and bottom gaps, and
 * exam holders get side gaps only.
 */
package com.belnoren.home.adapter

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnoren.R
import com.belnoren.home.viewholder.HomeActivityViewHolder
import com.belnoren.home.viewholder.HomeExamViewHolder
import com.belnoren.middle.extensions.log
import com.belnoren.middle.utils.ResUtils

class HomeItemDecoration : RecyclerView.ItemDecoration() {

    companion object {
        private const val TAG = "HomeItemDecoration::"
    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val pos = parent.getChildAdapterPosition(view)
        // This requires the list to use a GridLayoutManager; any other layout manager makes this
        // cast throw.
        val layoutManager = parent.layoutManager as GridLayoutManager
        val viewHolder = parent.getChildViewHolder(view)

        log(
            "getItemOffsets: ${
                layoutManager.spanSizeLookup.getSpanGroupIndex(pos, 2)
            }", TAG
        )

        val spanSize = layoutManager.spanSizeLookup.getSpanSize(pos)
        // This is the cell's column within its row. For example, the second course item in a row
        // has spanIndex 1 and so also gets a right margin.
        val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(pos, layoutManager.spanCount)

        if (spanSize == 1) {
            outRect.left = ResUtils.getDimens(R.dimen.public_content_margin)
            outRect.bottom = ResUtils.getDimens(R.dimen.public_bg_corner)
            if (spanIndex == 1) {
                outRect.right = ResUtils.getDimens(R.dimen.public_content_margin)
            }
        }

        // These checks run after the span check, so for these holders any side or bottom values
        // set above are overwritten.
        if (viewHolder is HomeActivityViewHolder) {
            outRect.left = ResUtils.getDimens(R.dimen.public_content_margin)
            outRect.right = ResUtils.getDimens(R.dimen.public_content_margin)
            outRect.bottom = ResUtils.getDimens(R.dimen.public_bg_corner)
        }

        if (viewHolder is HomeExamViewHolder) {
            outRect.left = ResUtils.getDimens(R.dimen.public_content_margin)
            outRect.right = ResUtils.getDimens(R.dimen.public_content_margin)
        }
    }
}
