/*
 * Rejects following oneself: onError fires when id matches the logged-in user's id; otherwise
 * onSuccess runs.
 */
package com.belnoren.course.viewmodel

import com.belnoren.mine.utils.UserManager

fun checkFocus(id: String, onError: (String) -> Unit, onSuccess: () -> Unit){
    val userBean = UserManager.instance.getUserBean()
    // With no user bean, id is compared with null, so onSuccess runs.
    if (id == userBean?.userId?.toString()) {
        onError.invoke("自己不能关注！")
    } else {
        onSuccess.invoke()
    }
}
