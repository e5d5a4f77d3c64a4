package com.belnoren.home.bean

import com.google.gson.annotations.SerializedName

/**
 * 版本更新信息
 */
data class UpdateInfo(
    @SerializedName("versionCode")
    val versionCode: Int,
    /**
     * 1 强制更新
     */
    @SerializedName("isConstraint")
    val isConstraint: Int,
    @SerializedName("apkFileUrl")
    val apkFileUrl: String,
    @SerializedName("newVersion")
    val newVersion: String,
    /**
     * 安装包大小（MB）
     */
    @SerializedName("targetSize")
    val targetSize: String,
    @SerializedName("newMd5")
    val newMd5: String,
    @SerializedName("updateLog")
    val updateLog: String
)
