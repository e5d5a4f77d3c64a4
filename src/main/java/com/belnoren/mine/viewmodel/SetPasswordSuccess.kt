/*
 * After a password is set, refreshes the user bean and then invokes the callback.
 */
package com.belnoren.mine.viewmodel

private suspend fun UserViewModel.setPasswordSuccess(onSuccess: (() -> Unit)?) {
    refreshUserBean()
    onSuccess?.invoke()
}
