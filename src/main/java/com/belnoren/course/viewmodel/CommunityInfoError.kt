/*
 * Runs the given error callback at once, passing it no details.
 */
package com.belnoren.course.viewmodel

fun communityInfoError(onError: () -> Unit) {
    onError.invoke()
}
