/*
 * Pairs a CourseAllBean with its callback; invoking the object hands the stored bean over.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.CourseAllBean

class CourseDataSuccessAction(
    private val onSuccess: (CourseAllBean) -> Unit,
    private val courseBean: CourseAllBean
) {
    operator fun invoke() {
        onSuccess.invoke(courseBean)
    }
}
