/*
 * Pairs an ActivityAllBean with its callback; invoking the object passes that stored bean on.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.ActivityAllBean

class ActivityDataSuccessAction(
    private val onSuccess: (ActivityAllBean) -> Unit,
    private val activityBean: ActivityAllBean
) {
    operator fun invoke() {
        onSuccess.invoke(activityBean)
    }
}
