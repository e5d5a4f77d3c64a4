/*
 * Reports a failed score fetch by passing null to the score callback.
 */
package com.belnoren.mine.viewmodel

/**
 * 获取积分 - 失败
 */
private class GetScoreFailureTask(
    private val callback: (Int?) -> Unit
) {
    operator fun invoke() {
        callback.invoke(null)
    }
}
