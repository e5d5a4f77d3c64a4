/*
 * Holds the detail of one activity as decoded from JSON by Gson, using the serialized names to map
 * keys onto properties, and is Parcelable through the Parcelize plugin so it can be passed between
 * Android components. Nested objects carry the activity, test and order detail parts, and any of
 * them may be null.
 */
package com.belnoren.home.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Because every constructor parameter has a default, a no-argument constructor exists, so keys
 * absent from the JSON keep these defaults, while an explicit JSON null still sets null. The key
 * "orderAddr" fills activityAddr, whereas the key "activityAddr" fills the list detailAddr.
 * selectCount starts at 1, while the other counts start at 0.
 */
@Parcelize
data class ActivityDetailBean (
    @SerializedName("orderAddr")
    var activityAddr: String? = "",
    @SerializedName("activityCover")
    var activityCover: String? = "",
    @SerializedName("activityEndTime")
    var activityEndTime: String? = "",
    @SerializedName("activityMsg")
    var activityMsg: String? = "",
    @SerializedName("activityName")
    var activityName:String? = "",
    @SerializedName("activityStartTime")
    var activityStartTime: String? = "",
    @SerializedName("activityType")
    var activityType: String? = "",
    @SerializedName("contactName")
    var contactName: String? = "",
    @SerializedName("contactPhone")
    var contactPhone: String? = "",
    @SerializedName("enterEndTime")
    var enterEndTime: String? = "",
    @SerializedName("enterPrice")
    var enterPrice:Double? = 0.0,
    @SerializedName("enterStartTime")
    var enterStartTime: String? = "",
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("introduction")
    var introduction: String? = "",
    @SerializedName("tmpCount")
    var tmpCount: Int? = 0,
    @SerializedName("orderCount")
    var orderCount: Int? = 0,
    @SerializedName("signUp")
    var signUp: Int? = 0,
    @SerializedName("isFree")
    var isFree: Int? = 0,
    @SerializedName("activityAddr")
    var detailAddr: List<String>? = arrayListOf(),
    @SerializedName("orderStatus")
    var orderStatus: Int? = 0,
    @SerializedName("noteMsg")
    var noteMsg: String? = "",
    @SerializedName("coverPics")
    var coverPics: List<String>?= arrayListOf(),
    @SerializedName("wxActivityDetailVO")
    var wxActivityDetailVO: ActivityProject? = null,
    @SerializedName("wxTestDetailVO")
    var wxTestDetailVO: ExamProject? = null,
    @SerializedName("wxOrderActivityDetailEntity")
    var wxOrderActivityDetailEntity: WxOrderActivityDetailEntity? = null,
    @SerializedName("wxOrderTestDetailEntity")
    var wxOrderTestDetailEntity: WxOrderTestDetailEntity? = null,
    @SerializedName("selectCount")
    var selectCount: Int? = 1,
):Parcelable
