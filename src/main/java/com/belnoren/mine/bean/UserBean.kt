package com.belnoren.mine.bean

import com.google.gson.annotations.SerializedName

/**
 * 用户信息, as the login, mine and update calls answer it and as it is kept in MMKV.
 * skipSetPassword is 1 on a first login, before a password is set; isAuth is 0 until the
 * real-name verification is done.
 */
data class UserBean(
    @SerializedName("token") var token: String? = null,
    @SerializedName("userId") val userId: Int = 0,
    @SerializedName("username") val username: String = "",
    @SerializedName("headImg") val headImg: String? = null,
    @SerializedName("isAuth") val isAuth: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("idCard") val idCard: String? = null,
    @SerializedName("idCardPath") val idCardPath: String? = null,
    @SerializedName("idCardBackPath") val idCardBackPath: String? = null,
    @SerializedName("skipSetPassword") val skipSetPassword: Int = 0,
    @SerializedName("mobile") val mobile: String? = null
)

/**
 * 手机号, empty when the user has none.
 */
fun UserBean.getPhoneNum(): String = mobile ?: ""
