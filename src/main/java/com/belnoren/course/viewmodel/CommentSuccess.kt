/*
 * Runs the given success callback at once, with no checks or arguments.
 */
package com.belnoren.course.viewmodel

fun commentSuccess(onSuccess: () -> Unit) {
    onSuccess.invoke()
}
