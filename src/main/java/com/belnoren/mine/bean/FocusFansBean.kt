/*
 * Gson model of one user entry; the JSON keys "dynamic" and "isConcern" fill dynamicCount and
 * concern.
 */
package com.belnoren.mine.bean

import com.google.gson.annotations.SerializedName

data class FocusFansBean(
    @SerializedName("dynamic") val dynamicCount: Int,
    @SerializedName("fans") val fans: Int,
    @SerializedName("headImg") val headImg: String,
    @SerializedName("id") val id: Int,
    @SerializedName("isConcern") val concern: Int,
    @SerializedName("username") val username: String

) {
    /**
     * Returns concern as the raw Int read from "isConcern", not as a Boolean.
     */
    fun isConcern(): Int = concern
}
