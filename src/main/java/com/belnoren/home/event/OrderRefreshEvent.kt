package com.belnoren.home.event

/**
 * 刷新订单事件
 */
class OrderRefreshEvent
