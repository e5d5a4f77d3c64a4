/*
 * Calls onError once with no arguments; the callback decides any reaction.
 */
package com.belnoren.home.viewmodel

/**
 *  Description:    分类请求失败
 */
suspend fun newsTypeError(onError: () -> Unit) {
    onError()
}
