/*
 * Handles a successful password change by refreshing the view model's user data, then calling the
 * optional success callback.
 */
package com.belnoren.mine.viewmodel

/**
 * 修改密码 - 成功
 */
private class ChangePasswordSuccessTask(
    private val viewModel: UserViewModel,
    private val onSuccess: (() -> Unit)?
) {
    operator fun invoke() {
        viewModel.refreshUserBean()
        onSuccess?.invoke()
    }
}
