/*
 * Suspend helper that hands the loaded InfoDetailBean to the caller's success callback.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.InfoDetailBean

private suspend fun notifyInfoDetailSuccess(
    onSuccess: (InfoDetailBean) -> Unit,
    infoBean: InfoDetailBean
) {
    onSuccess(infoBean)
}
