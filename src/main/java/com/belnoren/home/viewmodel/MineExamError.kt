/*
 * Runs the caller's error callback once, passing nothing, and returns.
 */
package com.belnoren.home.viewmodel

suspend fun mineExamError(
    onError: () -> Unit
) {
    onError()
}
