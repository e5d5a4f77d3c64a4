/*
 * Hands updateInfo unchanged to onSuccess, running on the caller's thread.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.UpdateInfo

internal suspend fun updateInfoSuccess(onSuccess: (UpdateInfo) -> Unit, updateInfo: UpdateInfo) {
    onSuccess(updateInfo)
}
