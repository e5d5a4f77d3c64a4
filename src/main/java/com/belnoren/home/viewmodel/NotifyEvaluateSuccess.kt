/*
 * Suspend helper that passes a CourseEvaluateResponse on to the caller's success callback, adding
 * nothing else.
 */
package com.belnoren.home.viewmodel

import com.belnoren.course.bean.CourseEvaluateResponse

private suspend fun notifyEvaluateSuccess(
    onSuccess: (CourseEvaluateResponse) -> Unit,
    evaluateResponse: CourseEvaluateResponse
) {
    onSuccess(evaluateResponse)
}
