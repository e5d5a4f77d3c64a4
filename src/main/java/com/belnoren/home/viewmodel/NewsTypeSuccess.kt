/*
 * Passes the InfoTypeBean list, empty or not, to onSuccess unchanged, once.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.InfoTypeBean

/**
 *  Description:    分类请求成功
 */
suspend fun newsTypeSuccess(
    onSuccess: (infoTypeBean: List<InfoTypeBean>) -> Unit,
    infoTypeBean: List<InfoTypeBean>
) {
    onSuccess(infoTypeBean)
}
