/*
 * Fetches a video's address for a course path and returns it through callbacks. The repository
 * call runs on the IO dispatcher in viewModelScope, so it is dropped if the view model is cleared,
 * and each callback is posted back to the main dispatcher.
 */
package com.belnoren.home.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belnoren.home.service.HomeRemoteRepository
import com.belnoren.middle.extensions.log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoViewModel: ViewModel() {

    companion object {
        private const val TAG = "VideoViewModel::"
    }

    private val mRemoteRepository by lazy { HomeRemoteRepository() }

    fun getVideoUrl(
        videoPath: String,
        courseId: String,
        onSuccess: (String) -> Unit,
        onError: (String?) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = mRemoteRepository.getVideoUrl(videoPath, courseId)
            log("getVideoUrl: $response", TAG)
            // A null response and a response with a null result both go to onError. The message is
            // null when the response itself is null.
            if (response?.result == null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onError(response?.msg)
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(response.result!!)
                }
            }
        }
    }

}
