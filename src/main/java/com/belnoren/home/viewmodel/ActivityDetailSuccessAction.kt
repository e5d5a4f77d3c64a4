/*
 * Binds a detail bean to its callback at construction; each invocation delivers that same bean.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.ActivityDetailBean

class ActivityDetailSuccessAction(
    private val onSuccess: (ActivityDetailBean) -> Unit,
    private val detailBean: ActivityDetailBean
) {
    operator fun invoke() {
        onSuccess.invoke(detailBean)
    }
}
