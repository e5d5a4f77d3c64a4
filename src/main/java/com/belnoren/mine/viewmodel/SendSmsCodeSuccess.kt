/*
 * Reports that an SMS code was sent; with a null callback it does nothing.
 */
package com.belnoren.mine.viewmodel

private suspend fun UserViewModel.sendSmsCodeSuccess(onSuccess: (() -> Unit)?) {
    onSuccess?.invoke()
}
