/*
 * Signals failure by invoking onError, on whatever thread the caller is using.
 */
package com.belnoren.home.viewmodel

internal suspend fun studyInfoModelFailure(onError: () -> Unit) {
    onError()
}
