/*
 * Returns a coroutine block that forwards the whole UploadIdCardBean-list response to the optional
 * success callback, and does nothing when the callback is null.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.course.bean.UploadIdCardBean
import com.belnoren.net.BaseResponse
import kotlinx.coroutines.CoroutineScope

internal fun uploadIdCardFileSuccess(
    onSuccess: ((BaseResponse<List<UploadIdCardBean>>) -> Unit)?,
    result: BaseResponse<List<UploadIdCardBean>>
): suspend CoroutineScope.() -> Unit = {
    onSuccess?.invoke(result)
}
