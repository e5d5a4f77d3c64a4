/*
 * Runs the success callback at once with no arguments.
 */
package com.belnoren.course.viewmodel

fun deleteSuccess(onSuccess: () -> Unit) {
    onSuccess.invoke()
}
