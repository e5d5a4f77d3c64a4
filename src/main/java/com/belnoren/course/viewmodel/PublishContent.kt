/*
 * Publishes a community post by uploading any local media first, turning each uploaded file's
 * height, width and url into a media entry, then sending that list with the text. A failed upload
 * returns early, so the publish request is never sent. Callbacks are posted to the main dispatcher
 * through viewModelScope, which lets the caller run this suspend function on a background
 * dispatcher.
 */
package com.belnoren.course.viewmodel

import androidx.lifecycle.viewModelScope
import com.belnoren.course.bean.CommunityMediaUrl
import com.belnoren.course.bean.PublishRequestBean
import com.belnoren.course.bean.UploadFileBean
import com.belnoren.middle.extensions.log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CommunityViewModel.publishContent(
    localMedia: List<String>?,
    content: String,
    onError: (String?) -> Unit,
    onSuccess: () -> Unit
) {
    var media: List<UploadFileBean>? = null

    // A null or empty list skips the upload, so the post is sent with an empty media array.
    if (localMedia.isNullOrEmpty()) {
        log("publish: 没用图片，开始提交内容...", "CommunityViewModel::")
    } else {
        log("publish: 开始上传图片...", "CommunityViewModel::")
        val uploadFileBeanBaseResponse = mUserRemoteRepository.uploadSingleFile(localMedia)
        media = uploadFileBeanBaseResponse?.result
        // An empty result list counts as a failed upload, the same as a null response.
        if (media.isNullOrEmpty()) {
            log("publish: 上传失败...", "CommunityViewModel::")
            viewModelScope.launch(Dispatchers.Main) {
                onError(uploadFileBeanBaseResponse?.msg )
            }
            return
        }
    }

    val array = ArrayList<CommunityMediaUrl>()
    media?.forEach { bean ->
        array.add(CommunityMediaUrl(bean.height, bean.width, bean.url ))
    }

    val publishBean = PublishRequestBean(array, content)
    val baseResponse = mRemoteRepository.publish(publishBean)

    // Only a null response is treated as failure; any non-null response is reported as success.
    if (null == baseResponse) {
        viewModelScope.launch(Dispatchers.Main) {
            onError(baseResponse?.msg)
        }
    } else {
        log("publish: 成功", "CommunityViewModel::")
        viewModelScope.launch(Dispatchers.Main) {
            onSuccess()
        }
    }
}
