/*
 * Returns a coroutine block that passes the message of a possibly null UploadIdCardBean-list
 * response to the optional error callback.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.course.bean.UploadIdCardBean
import com.belnoren.net.BaseResponse
import kotlinx.coroutines.CoroutineScope

internal fun uploadIdCardFileError(
    onError: ((String?) -> Unit)?,
    result: BaseResponse<List<UploadIdCardBean>>?
): suspend CoroutineScope.() -> Unit = {
    onError?.invoke(result?.msg)
}
