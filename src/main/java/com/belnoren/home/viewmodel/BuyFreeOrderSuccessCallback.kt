/*
 * Posts the optional onSuccess lambda to the main dispatcher rather than running it on the
 * caller's thread.
 */
package com.belnoren.home.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BuyFreeOrderSuccessCallback(private val viewModel: HomeViewModel, private val onSuccess: (() -> Unit)?) {
    operator fun invoke() {
        // This is launched in viewModelScope, so it never runs once the view model has been
        // cleared.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            onSuccess?.invoke()
        }
    }
}
