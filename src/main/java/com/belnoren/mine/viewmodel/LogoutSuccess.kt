/*
 * After logout succeeds, clears data first and then invokes the optional callback.
 */
package com.belnoren.mine.viewmodel

private suspend fun UserViewModel.logoutSuccess(onSuccess: (() -> Unit)?) {
    clearData()
    onSuccess?.invoke()
}
