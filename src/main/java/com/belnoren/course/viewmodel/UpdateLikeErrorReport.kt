/*
 * Passes the response message, or null for a null response, to onError.
 */
package com.belnoren.course.viewmodel

import com.belnoren.net.BaseResponse

suspend fun CommunityViewModel.reportUpdateLikeError(onError: (String?) -> Unit, baseResponse: BaseResponse<Any>?) {
    onError(baseResponse?.msg)
}
