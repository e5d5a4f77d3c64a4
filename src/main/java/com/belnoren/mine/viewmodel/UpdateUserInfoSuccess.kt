/*
 * After a user info update, refreshes the user bean before invoking the callback.
 */
package com.belnoren.mine.viewmodel

private suspend fun UserViewModel.updateUserInfoSuccess(onSuccess: (() -> Unit)?) {
    refreshUserBean()
    onSuccess?.invoke()
}
