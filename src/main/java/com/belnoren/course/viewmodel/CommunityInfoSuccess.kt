/*
 * Passes the loaded bean unchanged to the success callback.
 */
package com.belnoren.course.viewmodel

import com.belnoren.course.bean.CommunityAllBean

fun communityInfoSuccess(
    onSuccess: (CommunityAllBean) -> Unit,
    bean: CommunityAllBean
) {
    onSuccess.invoke(bean)
}
