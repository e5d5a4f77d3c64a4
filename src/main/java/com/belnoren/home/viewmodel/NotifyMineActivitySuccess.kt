/*
 * Suspend helper that hands the loaded "mine" ActivityAllBean to the caller's success callback.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.ActivityAllBean

private suspend fun notifyMineActivitySuccess(
    onSuccess: (ActivityAllBean) -> Unit,
    activityBean: ActivityAllBean
) {
    onSuccess(activityBean)
}
