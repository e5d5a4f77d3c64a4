/*
 * Attaches PowAnimator touch feedback to a view and ignores null views; the default variant also
 * sets the scale to 1.0f before binding.
 */
package com.belnoren.middle.extensions

import android.view.View
import com.weizi.powanimator.PowAnimator

fun View?.handleTouchDefault(){
    if (this == null) {
        return
    }
    PowAnimator.useAt(this)
        .touch()
        .setScale(1.0f)
        .handleTouchOf(this)
}

fun View?.handleTouchScale(){
    if (this == null) {
        return
    }
    PowAnimator.useAt(this)
        .touch()
        .handleTouchOf(this)
}

@JvmName("handleTouchDefaultOf") fun handleTouchDefault(view: View?) = view.handleTouchDefault()

@JvmName("handleTouchScaleOf") fun handleTouchScale(view: View?) = view.handleTouchScale()
