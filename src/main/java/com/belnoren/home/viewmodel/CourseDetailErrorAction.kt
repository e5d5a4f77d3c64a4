/*
 * Stores an error callback and runs it each time the object is invoked.
 */
package com.belnoren.home.viewmodel

class CourseDetailErrorAction(
    private val onError: () -> Unit
) {
    operator fun invoke() {
        onError.invoke()
    }
}
