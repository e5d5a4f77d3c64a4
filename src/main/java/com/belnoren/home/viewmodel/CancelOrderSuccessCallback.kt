/*
 * Runs onSuccess at once on the caller's thread; a null onSuccess does nothing.
 */
package com.belnoren.home.viewmodel

class CancelOrderSuccessCallback(private val onSuccess: (() -> Unit)?) {
    operator fun invoke() = onSuccess?.invoke()
}
