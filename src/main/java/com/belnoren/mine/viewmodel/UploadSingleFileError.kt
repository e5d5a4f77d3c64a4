/*
 * Returns a coroutine block that passes the message of a possibly null UploadFileBean-list
 * response to the optional error callback.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.course.bean.UploadFileBean
import com.belnoren.net.BaseResponse
import kotlinx.coroutines.CoroutineScope

internal fun uploadSingleFileError(
    onError: ((String?) -> Unit)?,
    result: BaseResponse<List<UploadFileBean>>?
): suspend CoroutineScope.() -> Unit = {
    onError?.invoke(result?.msg)
}
