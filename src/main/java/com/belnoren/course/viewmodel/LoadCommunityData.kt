/*
 * Fetches one page of either the recommended or the followed community feed, then reports null or
 * the bean on the main dispatcher.
 */
package com.belnoren.course.viewmodel

import androidx.lifecycle.viewModelScope

import com.belnoren.course.bean.CommunityAllBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CommunityViewModel.loadCommunityData(
    type: String,
    page: Int,
    onError: () -> Unit,
    onSuccess: (CommunityAllBean) -> Unit
) {
    // Only the exact string "recommend" picks the recommended feed; any other type loads the
    // followed feed.
    val bean = if (type == "recommend") {
        mRemoteRepository.getCommunityData(page)
    } else {
        mRemoteRepository.getFocusCommunityData(page)
    }
    if (bean == null) {
        // The callbacks are launched in viewModelScope, so they may run after this function
        // returns, or never if that scope is cancelled.
        viewModelScope.launch(Dispatchers.Main) {
            communityDataError(onError)
        }
    } else {
        viewModelScope.launch(Dispatchers.Main) {
            communityDataSuccess(onSuccess, bean)
        }
    }
}
