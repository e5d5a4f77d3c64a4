/*
 * Sets up the push SDK and binds the logged-in user's id as the push account. register enables
 * debug logging and requests registration, then sets the extra vendor channel keys. Its success
 * callback asks UserManager whether someone is logged in and, if so, calls setAccount with the
 * userId. clearAccount and setAccount are the unbind and rebind steps for logout and login.
 */
package com.belnoren.middle.utils

import android.content.Context
import android.util.Log
import com.belnoren.middle.extensions.log
import com.belnoren.mine.utils.UserManager
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

class PushUtils {
    companion object {
        private const val TAG = "TPushUtils::"

        /**
         * A null context makes the method do nothing.
         */
        fun register(context: Context?) {
            if (context == null) {
                return
            }

            XGPushConfig.enableDebug(context, true)
            XGPushManager.registerPush(context, object : XGIOperateCallback {
                override fun onSuccess(data: Any?, flag: Int) {
                    log("onSuccess: $data, flag: $flag", TAG)
                    log("onSuccess: hasLogin: ${UserManager.instance.hasLogin()}, id: ${UserManager.instance.getUserBean()?.userId}", TAG)
                    // With no login at registration time, no account is bound here, so a later
                    // login must call setAccount itself.
                    if (UserManager.instance.hasLogin()) {
                        // If the user bean or its userId is null, the account passed is null and
                        // setAccount returns without binding.
                        setAccount(context, UserManager.instance.getUserBean()?.userId?.toString())
                    }
                }

                override fun onFail(data: Any?, errorCode: Int, msg: String?) {
                    log("onFail: data: $data, errorCode: $errorCode, msg: $msg", TAG)
                }
            })

            // These vendor settings run right after registerPush is called, without waiting for
            // its callback.
            XGPushConfig.setMiPushAppId(context, "YOUR_MIPUSH_APP_ID")
            XGPushConfig.setMiPushAppKey(context, "YOUR_MIPUSH_APP_KEY")
            XGPushConfig.enableOtherPush(context, true)
        }

        /**
         * Removes every account bound to this device's push token; a null context is ignored.
         */
        fun clearAccount(context: Context?) {
            if (context == null) {
                return
            }
            Log.d(TAG, "clearAccount: ")
            XGPushManager.clearAccounts(context)
        }

        fun setAccount(context: Context?, account: String?, callback: XGIOperateCallback? = null) {
            // Null context or a null or empty account skips the call, so nothing is cleared
            // either.
            if (context == null || account.isNullOrEmpty()) {
                return
            }

            Log.d(TAG, "setAccount: account: $account")
            // 清除上一用户账号，添加新账号
            XGPushManager.clearAndAppendAccount(
                context,
                account,
                callback ?: object : XGIOperateCallback {
                    override fun onSuccess(data: Any?, flag: Int) {
                        Log.d(TAG, "clearAndAppendAccount-onSuccess: $data, flag: $flag")
                    }

                    override fun onFail(data: Any?, errorCode: Int, msg: String?) {
                        log("clearAndAppendAccount-onFail: data: $data, errorCode: $errorCode, msg: $msg", TAG)
                    }
                })
        }
    }

}
