/*
 * Hands the InfoAllBean to onSuccess unchanged, calling it exactly once per call.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.InfoAllBean

/**
 *  Description:    资讯数据
 */
suspend fun newsDataSuccess(onSuccess: (infoBean: InfoAllBean) -> Unit, infoBean: InfoAllBean) {
    onSuccess(infoBean)
}
