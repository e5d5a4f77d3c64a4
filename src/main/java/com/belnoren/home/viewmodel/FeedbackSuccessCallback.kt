/*
 * Runs onSuccess later on the main thread via viewModelScope; a null onSuccess still launches a
 * coroutine that does nothing.
 */
package com.belnoren.home.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedbackSuccessCallback(private val viewModel: HomeViewModel, private val onSuccess: (() -> Unit)?) {
    operator fun invoke() {
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            onSuccess?.invoke()
        }
    }
}
