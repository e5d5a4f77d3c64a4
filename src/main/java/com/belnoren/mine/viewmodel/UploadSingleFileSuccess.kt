/*
 * Returns a coroutine block that forwards the whole UploadFileBean-list response to the optional
 * success callback, and does nothing when the callback is null.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.course.bean.UploadFileBean
import com.belnoren.net.BaseResponse
import kotlinx.coroutines.CoroutineScope

internal fun uploadSingleFileSuccess(
    onSuccess: ((BaseResponse<List<UploadFileBean>>) -> Unit)?,
    result: BaseResponse<List<UploadFileBean>>
): suspend CoroutineScope.() -> Unit = {
    onSuccess?.invoke(result)
}
