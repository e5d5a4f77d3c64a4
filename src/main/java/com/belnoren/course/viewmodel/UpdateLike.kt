/*
 * Sends a like or unlike for one community item and posts the outcome to the main dispatcher.
 */
package com.belnoren.course.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CommunityViewModel.applyLike(
    like: Boolean,
    communityId: String,
    onError: (String?) -> Unit,
    onSuccess: () -> Unit
) {
    // False calls unLike and true calls updateLike; both results go through one null check.
    val baseResponse = if (!like){
        mRemoteRepository.unLike(communityId)
    } else {
        mRemoteRepository.updateLike(communityId)
    }
    // Any non-null response counts as success, whatever its content.
    if (null == baseResponse) {
        viewModelScope.launch(Dispatchers.Main) {
            onError(baseResponse?.msg)
        }
    } else {
        viewModelScope.launch(Dispatchers.Main) {
            onSuccess()
        }
    }
}
