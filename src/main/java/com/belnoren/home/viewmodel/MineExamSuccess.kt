/*
 * Forwards the given ActivityAllBean unchanged to the success callback, exactly once.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.ActivityAllBean

suspend fun mineExamSuccess(
    onSuccess: (activityBean: ActivityAllBean) -> Unit,
    activityBean: ActivityAllBean
) {
    onSuccess(activityBean)
}
