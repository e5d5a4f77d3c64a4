/*
 * A tappable album list row that wires press feedback and navigation once inflation finishes.
 */
package com.belnoren.home.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.belnoren.mine.fragment.MineAlbumDetailFragment
import com.belnoren.middle.extensions.startActivity
import com.weizi.powanimator.PowAnimator

class MineAlbumItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr) {
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {
        // The row gets touch animation with its scale set to 1f, and a tap opens the album detail
        // screen.
        PowAnimator.useAt(this).touch().setScale(1f).handleTouchOf(this)
        setOnClickListener {
            startActivity(MineAlbumDetailFragment())
        }
    }
}
