/*
 * Stores the current user as a JSON string in the MMKV store named "user". saveUserBean serialises
 * a UserBean under one key, getUserBean parses it back, and clearUserBean removes that key.
 */
package com.belnoren.mine.repository

import com.belnoren.middle.extensions.log
import com.belnoren.mine.bean.UserBean
import com.belnoren.net.GsonManager
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

class UserLocalRepository {
    companion object {
        private const val KEY_USER_BEAN = "user_bean" //用户信息
        private const val KEY_LOGIN_BEAN = "login_bean" //登录信息
        private const val TAG = "UserLocalRepository::"
    }
    private val gson: Gson by lazy { GsonManager.instance }
    private val mmkv: MMKV = MMKV.mmkvWithID("user")

    /**
     * 获取用户信息
     */
    fun getUserBean(): UserBean? {
        return try {
            // Any exception while decoding or parsing is caught below, logged and turned into
            // null, so callers only ever get a UserBean or null.
            gson.fromJson<UserBean>(mmkv.decodeString(KEY_USER_BEAN, ""), UserBean::class.java)
        } catch (e: Exception) {
            "getUserBean-error: $e".log(TAG)
            null
        }
    }

    /**
     * 保存用户信息
     */
    fun saveUserBean(userBean: UserBean) {
        mmkv.encode(KEY_USER_BEAN, gson.toJson(userBean))
    }

    /**
     * 清空用户信息
     */
    fun clearUserBean() {
        mmkv.removeValueForKey(KEY_USER_BEAN)
    }
}
