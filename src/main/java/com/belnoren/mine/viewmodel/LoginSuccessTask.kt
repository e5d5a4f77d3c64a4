/*
 * After a successful login, refreshes the view model's user data, then calls the optional success
 * callback.
 */
package com.belnoren.mine.viewmodel

/**
 * 登录 - 成功
 */
private class LoginSuccessTask(
    private val viewModel: UserViewModel,
    private val onSuccess: (() -> Unit)?
) {
    operator fun invoke() {
        viewModel.refreshUserBean()
        onSuccess?.invoke()
    }
}
