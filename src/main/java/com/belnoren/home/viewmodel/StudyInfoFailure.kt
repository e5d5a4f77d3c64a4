/*
 * Invokes onError with no arguments; the caller decides which thread it runs on.
 */
package com.belnoren.home.viewmodel

internal suspend fun studyInfoFailure(onError: () -> Unit) {
    onError()
}
