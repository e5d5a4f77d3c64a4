/*
 * Passes the given MessageAllBean straight to the success callback, once, unchanged.
 */
package com.belnoren.home.viewmodel

import com.belnoren.mine.bean.MessageAllBean

suspend fun mineMessageSuccess(
    onSuccess: (messageBean: MessageAllBean) -> Unit,
    messageBean: MessageAllBean
) {
    onSuccess(messageBean)
}
