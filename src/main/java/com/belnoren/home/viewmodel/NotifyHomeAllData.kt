/*
 * Publishes the home group list to the view model, then signals completion through onFinish.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.HomeGroupData

private suspend fun notifyHomeAllData(
    homeViewModel: HomeViewModel,
    homeData: ArrayList<HomeGroupData>,
    onFinish: () -> Unit
) {
    // Set before onFinish runs, so the callback already sees the new list.
    homeViewModel.mHomeGroupData.value = homeData
    onFinish()
}
