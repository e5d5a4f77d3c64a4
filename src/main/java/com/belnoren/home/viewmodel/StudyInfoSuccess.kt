package com.belnoren.home.viewmodel

import com.belnoren.home.bean.StudyInfoBean

/**
 * Hands model straight to onSuccess; the caller decides which thread it runs on.
 */
internal suspend fun studyInfoSuccess(onSuccess: (StudyInfoBean) -> Unit, model: StudyInfoBean) {
    onSuccess(model)
}
