/*
 * Unwraps statistics responses for callbacks. The error path accepts a null response and passes
 * its message or null. The success path requires a response and passes its result.
 */
package com.belnoren.course.viewmodel

import com.belnoren.course.bean.StatisticsBean
import com.belnoren.net.BaseResponse

fun reportStatisticsError(onError: (msg: String?) -> Unit, bean: BaseResponse<StatisticsBean>?) {
    onError.invoke(bean?.msg)
}

fun reportStatisticsSuccess(onSuccess: (bean: StatisticsBean) -> Unit, bean: BaseResponse<StatisticsBean>) {
    onSuccess.invoke(bean.result)
}
