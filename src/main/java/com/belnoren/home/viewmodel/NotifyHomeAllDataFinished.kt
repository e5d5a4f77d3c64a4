/*
 * Suspend helper that signals the home data load has ended by running onFinish.
 */
package com.belnoren.home.viewmodel

private suspend fun notifyHomeAllDataFinished(onFinish: () -> Unit) {
    onFinish()
}
