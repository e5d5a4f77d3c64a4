package com.belnoren.course.viewmodel

/**
 * Runs the callback unconditionally; no response content is checked here.
 */
fun CommentSuccess(onSuccess: () -> Unit) {
    onSuccess.invoke()
}
