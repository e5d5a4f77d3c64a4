/*
 * Saves show_community: result 0 stores false, while null or any other value stores true.
 */
package com.belnoren.home.viewmodel

class CommunityShowSaveCallback(private val viewModel: HomeViewModel, private val result: Int?) {
    operator fun invoke() = viewModel.mmkv.encode("show_community", !(result == 0))
}
