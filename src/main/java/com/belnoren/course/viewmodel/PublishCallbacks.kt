/*
 * Forwards the server message from a failed upload or publish response to an error callback. A
 * null response passes null as the message.
 */
package com.belnoren.course.viewmodel

import com.belnoren.course.bean.UploadFileBean
import com.belnoren.middle.extensions.log
import com.belnoren.net.BaseResponse

fun reportPublishError(onError: (msg: String?) -> Unit, result: BaseResponse<List<UploadFileBean>>?) {
    onError.invoke(result?.msg)
}

/**
 * Logs a fixed failure message before calling onError.
 */
fun reportPublishFailure(onError: (msg: String?) -> Unit, publishResult: BaseResponse<Any>?) {
    "publish: 提交失败".log("CommunityViewModel::")
    onError.invoke(publishResult?.msg)
}
