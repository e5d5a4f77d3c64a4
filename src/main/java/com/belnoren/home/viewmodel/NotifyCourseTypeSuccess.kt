/*
 * Suspend helper that hands a loaded course type list to the caller's success callback.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.CourseTypeBean

private suspend fun notifyCourseTypeSuccess(
    onSuccess: (List<CourseTypeBean>) -> Unit,
    courseTypeBean: List<CourseTypeBean>
) {
    onSuccess(courseTypeBean)
}
