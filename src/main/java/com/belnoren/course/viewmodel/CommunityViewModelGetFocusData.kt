/*
 * Fetches one page of a user's focus or fans list and delivers its result on the main thread. A
 * null response or a null result both count as an error.
 */
package com.belnoren.course.viewmodel

import androidx.lifecycle.viewModelScope
import com.belnoren.mine.bean.FocusFansAllBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CommunityViewModel.getFocusData(
        type: String,
        id: String,
        curPage: Int,
        onError: () -> Unit,
        onSuccess: (FocusFansAllBean) -> Unit
) {
    // Only the exact string "focus" selects the focus list; any other value fetches fans.
    val result = if (type == "focus") {
        mRemoteRepository.getFocusData(id, curPage)?.result
    } else {
        mRemoteRepository.getFansData(id, curPage)?.result
    }
    if (result == null) {
        viewModelScope.launch(Dispatchers.Main) {
            onError.invoke()
        }
    } else {
        viewModelScope.launch(Dispatchers.Main) {
            onSuccess.invoke(result)
        }
    }
}
