/*
 * Passes courseBean straight to onSuccess; the caller decides which thread it runs on.
 */
package com.belnoren.home.viewmodel

import com.belnoren.mine.bean.OrderAllBean

internal suspend fun studyInfoCourseSuccess(onSuccess: (OrderAllBean) -> Unit, courseBean: OrderAllBean) {
    onSuccess(courseBean)
}
