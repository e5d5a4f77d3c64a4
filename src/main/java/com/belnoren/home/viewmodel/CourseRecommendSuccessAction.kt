/*
 * Keeps a list of recommendation groups with its callback; invoking passes that same list, empty
 * or not.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.CourseRecommendGroupBean

class CourseRecommendSuccessAction(
    private val onSuccess: (List<CourseRecommendGroupBean>) -> Unit,
    private val result: List<CourseRecommendGroupBean>
) {
    operator fun invoke() {
        onSuccess.invoke(result)
    }
}
