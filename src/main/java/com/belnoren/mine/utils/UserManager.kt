/*
 * A lazily created singleton that answers login questions from the locally stored user. Each call
 * reads the saved UserBean through UserLocalRepository again, and nothing is cached here.
 */
package com.belnoren.mine.utils

import android.content.Context
import com.belnoren.middle.extensions.startActivity
import com.belnoren.mine.bean.UserBean
import com.belnoren.mine.fragment.LoginFragment
import com.belnoren.mine.repository.UserLocalRepository

class UserManager private constructor() {
    companion object {
        val instance: UserManager by lazy { UserManager() }
    }

    private val mLocalRepository: UserLocalRepository by lazy { UserLocalRepository() }

    fun getUserBean(): UserBean? {
        return mLocalRepository.getUserBean()
    }

    fun getToken(): String? {
        return mLocalRepository.getUserBean()?.token
    }

    /**
     * 是否登陆
     */
    fun hasLogin(): Boolean {
        // A missing user, a null token and an empty token all count as not logged in.
        return !getToken().isNullOrEmpty()
    }

    /**
     * 判断登录, 如果未登录, 跳转到登录界面
     */
    fun checkLogin(context: Context): Boolean {
        // When the user is not logged in, the login screen is opened and false is returned so the
        // caller can stop what it was doing.
        var result = true
        if (!hasLogin()) {
            startActivity(context, LoginFragment())
            result = false
        }

        return result
    }

}
