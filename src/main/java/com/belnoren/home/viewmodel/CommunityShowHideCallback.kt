/*
 * Stores false under the show_community key in the view model's mmkv store.
 */
package com.belnoren.home.viewmodel

class CommunityShowHideCallback(private val viewModel: HomeViewModel) {
    operator fun invoke() = viewModel.mmkv.encode("show_community", false)
}
