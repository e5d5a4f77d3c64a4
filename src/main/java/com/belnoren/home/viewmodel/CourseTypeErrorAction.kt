/*
 * Wraps an error callback; invoking the object runs it at once on the caller's thread.
 */
package com.belnoren.home.viewmodel

class CourseTypeErrorAction(private val onError: () -> Unit) {
    operator fun invoke() {
        onError.invoke()
    }
}
