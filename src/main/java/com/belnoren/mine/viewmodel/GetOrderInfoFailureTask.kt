/*
 * Signals a failed order-info fetch; the callback is required and gets no details.
 */
package com.belnoren.mine.viewmodel

/**
 * 获取订单信息 - 失败
 */
private class GetOrderInfoFailureTask(
    private val onError: () -> Unit
) {
    operator fun invoke() {
        onError.invoke()
    }
}
