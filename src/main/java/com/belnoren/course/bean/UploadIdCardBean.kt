package com.belnoren.course.bean

import com.google.gson.annotations.SerializedName

/**
 * One uploaded ID card photo: its storage path.
 */
data class UploadIdCardBean(
    @SerializedName("cosPath")
    val cosPath: String
)
