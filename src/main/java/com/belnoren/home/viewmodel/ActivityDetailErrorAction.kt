/*
 * Wraps an error callback; invoking the object runs it with no arguments.
 */
package com.belnoren.home.viewmodel

class ActivityDetailErrorAction(
    private val onError: () -> Unit
) {
    operator fun invoke() {
        onError.invoke()
    }
}
