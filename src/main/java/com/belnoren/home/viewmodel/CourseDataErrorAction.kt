/*
 * Holds a no-argument error callback; calling the object runs it directly.
 */
package com.belnoren.home.viewmodel

class CourseDataErrorAction(
    private val onError: () -> Unit
) {
    operator fun invoke() {
        onError.invoke()
    }
}
