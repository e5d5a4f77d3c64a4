/*
 * Holds an error callback that runs, without arguments, when the object is invoked.
 */
package com.belnoren.home.viewmodel

class CourseRecommendErrorAction(
    private val onError: () -> Unit
) {
    operator fun invoke() {
        onError.invoke()
    }
}
