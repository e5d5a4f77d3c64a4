/*
 * On a successful destroy, clears the view model's data and then calls the optional success
 * callback.
 */
package com.belnoren.mine.viewmodel

/**
 * 注销 - 成功
 */
private class DestroySuccessTask(
    private val viewModel: UserViewModel,
    private val onSuccess: (() -> Unit)?
) {
    operator fun invoke() {
        viewModel.clearData()
        onSuccess?.invoke()
    }
}
