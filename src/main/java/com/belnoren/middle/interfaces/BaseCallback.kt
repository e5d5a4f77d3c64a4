/*
 * Contract with a layout resource id and data and view initialisation hooks.
 */
package com.belnoren.middle.interfaces

interface BaseCallback {
    fun getLayoutId(): Int

    fun initData()

    fun initView()
}
