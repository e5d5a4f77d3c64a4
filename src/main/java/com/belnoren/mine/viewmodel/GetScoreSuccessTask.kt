/*
 * Passes the score from a successful fetch to the same callback type that the failure path calls
 * with null.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.home.bean.ScoreInfoBean

/**
 * 获取积分 - 成功
 */
private class GetScoreSuccessTask(
    private val callback: (Int?) -> Unit,
    private val result: ScoreInfoBean
) {
    operator fun invoke() {
        callback.invoke(result.score)
    }
}
