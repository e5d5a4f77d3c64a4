/*
 * Defers the optional onSuccess lambda to the main dispatcher, tied to the view model's coroutine
 * scope.
 */
package com.belnoren.home.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EvaluateCourseSuccessCallback(
    private val viewModel: HomeViewModel,
    private val onSuccess: (() -> Unit)?
) {
    operator fun invoke() {
        // Any caller thread is fine, because the lambda always runs later on the main thread.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            onSuccess?.invoke()
        }
    }
}
