/*
 * Wraps a no-argument error callback so that calling the object runs it.
 */
package com.belnoren.home.viewmodel

class ActivityDataErrorAction(
    private val onError: () -> Unit
) {
    operator fun invoke() {
        onError.invoke()
    }
}
