/*
 * After a code login succeeds, refreshes the user bean and then reports the flag.
 */
package com.belnoren.mine.viewmodel

private suspend fun UserViewModel.loginByCodeSuccess(
    onSuccess: ((skipSetPassword: Boolean) -> Unit)?,
    skipSetPassword: Boolean
) {
    refreshUserBean()
    // skipSetPassword is passed through unchanged, and a null callback is skipped.
    onSuccess?.invoke(skipSetPassword)
}
