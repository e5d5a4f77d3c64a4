/*
 * Blocks unfollowing oneself; with no current user the id comparison is false and onSuccess runs.
 */
package com.belnoren.course.viewmodel

import com.belnoren.mine.utils.UserManager

suspend fun CommunityViewModel.checkUnFocus(focusTo: String, onError: (String?) -> Unit, onSuccess: () -> Unit) {
    val userBean = UserManager.instance.getUserBean()
    if (focusTo == userBean?.userId?.toString()){
        onError("自己不能取消关注！")
    } else {
        onSuccess()
    }
}
