package com.belnoren.home.viewmodel

import com.belnoren.home.bean.StudyInfoBean

/**
 * Hands studyInfo straight to onSuccess; the caller decides which thread it runs on.
 */
internal suspend fun studyInfoSuccess(onSuccess: (StudyInfoBean) -> Unit, studyInfo: StudyInfoBean) {
    onSuccess(studyInfo)
}
