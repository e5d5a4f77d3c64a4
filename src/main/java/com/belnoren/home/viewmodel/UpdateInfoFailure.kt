/*
 * Runs onError on the calling thread and passes no error details along.
 */
package com.belnoren.home.viewmodel

internal suspend fun updateInfoFailure(onError: () -> Unit) {
    onError()
}
