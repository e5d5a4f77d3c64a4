package com.belnoren.mine.event

/**
 * 退出登录事件
 */
class LogoutEvent(val isForce: Boolean)
