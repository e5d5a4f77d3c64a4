/*
 * Passes the response message to onError, or null when the response itself is null.
 */
package com.belnoren.course.viewmodel

import com.belnoren.net.BaseResponse

fun deleteError(
    onError: (String?) -> Unit,
    bean: BaseResponse<Any?>?
) {
    onError.invoke(bean?.msg)
}
