/*
 * Invokes the success callback directly, with no dispatcher switch or check.
 */
package com.belnoren.course.viewmodel

suspend fun CommunityViewModel.notifyLikeSuccess(onSuccess: () -> Unit) {
    onSuccess()
}
