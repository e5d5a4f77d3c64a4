/*
 * Holds the fetched order bean and passes it to a required success callback when invoked.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.mine.bean.OrderAllBean

/**
 * 获取订单信息 - 成功
 */
private class GetOrderInfoSuccessTask(
    private val onSuccess: (OrderAllBean) -> Unit,
    private val orderAllBean: OrderAllBean
) {
    operator fun invoke() {
        onSuccess.invoke(orderAllBean)
    }
}
