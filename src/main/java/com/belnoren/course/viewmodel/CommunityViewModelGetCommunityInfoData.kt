/*
 * Loads one page of a user's community posts and reports the outcome on the main thread. It picks
 * the own-profile request when id matches the logged-in user, and the other-user request
 * otherwise.
 */
package com.belnoren.course.viewmodel

import androidx.lifecycle.viewModelScope
import com.belnoren.course.bean.CommunityAllBean
import com.belnoren.mine.utils.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CommunityViewModel.getCommunityInfoData(
        id: Int,
        page: Int,
        onError: () -> Unit,
        onSuccess: (CommunityAllBean) -> Unit
) {
    // A missing user bean yields null, which never equals id, so a logged-out viewer always takes
    // the other-user request.
    val bean = if (UserManager.instance.getUserBean()?.userId != id) {
        mRemoteRepository.getOtherCommunityInfo(page, id.toString())
    } else {
        mRemoteRepository.getMineCommunityInfo(page)
    }
    if (bean == null) {
        // Callbacks are launched, not awaited, so this function may return before they run.
        viewModelScope.launch(Dispatchers.Main) {
            onError.invoke()
        }
    } else {
        viewModelScope.launch(Dispatchers.Main) {
            onSuccess.invoke(bean)
        }
    }
}
