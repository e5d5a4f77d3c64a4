/*
 * Invokes the supplied no-argument error callback once and does nothing else.
 */
package com.belnoren.home.viewmodel

suspend fun mineMessageError(
    onError: () -> Unit
) {
    onError()
}
