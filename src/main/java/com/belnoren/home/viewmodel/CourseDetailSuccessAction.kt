/*
 * Binds a CourseDetailBean to its callback; each invocation passes the same stored bean.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.CourseDetailBean

class CourseDetailSuccessAction(
    private val onSuccess: (CourseDetailBean) -> Unit,
    private val detailBean: CourseDetailBean
) {
    operator fun invoke() {
        onSuccess.invoke(detailBean)
    }
}
