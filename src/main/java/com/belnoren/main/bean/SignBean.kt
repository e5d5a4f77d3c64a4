package com.belnoren.main.bean

import com.google.gson.annotations.SerializedName

/**
 * The sign-in QR code's text, a JSON object naming the activity, e.g. {"activityId":"12"}; sent
 * as it is to the sign-in request.
 */
data class SignBean(
    @SerializedName("activityId") val activityId: String?
)
