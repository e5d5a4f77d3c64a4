package com.belnoren.mine.event

/**
 * 登录结果事件
 */
class LoginResultEvent(val status: LoginResultStatus = LoginResultStatus.SUCCESS)
