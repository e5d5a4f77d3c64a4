/*
 * Runs the success callback in a coroutine on the main dispatcher within the view model's scope,
 * so invoke returns before it runs.
 */
package com.belnoren.home.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedbackSuccessAction(
    private val model: HomeViewModel,
    private val onSuccess: () -> Unit
) {
    operator fun invoke() {
        model.viewModelScope.launch(Dispatchers.Main) {
            onSuccess.invoke()
        }
    }
}
