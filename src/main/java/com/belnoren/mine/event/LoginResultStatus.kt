package com.belnoren.mine.event

/**
 * 登录结果状态
 */
public enum class LoginResultStatus {
    SUCCESS, // 成功
    FAIL, // 失败
    /**
     * The user stopped the login, which is reported apart from FAIL.
     */
    CANCEL // 主动终止
}
