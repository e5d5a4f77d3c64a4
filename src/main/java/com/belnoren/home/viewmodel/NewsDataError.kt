/*
 * Only calls onError once; the failure carries no message or data.
 */
package com.belnoren.home.viewmodel

/**
 *  Description:    新闻数据请求失败
 */
suspend fun newsDataError(
    onError: () -> Unit
) {
    onError()
}
