/*
 * Schedules onSuccess, if one is given, on the main dispatcher in the model's viewModelScope, and
 * returns without waiting for it to run.
 */
package com.belnoren.home.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun updateProgressNotify(model: HomeViewModel, onSuccess: (() -> Unit)?) {
    model.viewModelScope.launch(Dispatchers.Main){ onSuccess?.invoke() }
}
