package com.belnoren.course.listener

/**
 * 发布页图片拖拽的状态回调
 */
abstract class DragListener {
    /**
     * @param isDelete true while the dragged picture is over the delete bar
     */
    abstract fun deleteState(isDelete: Boolean)

    /**
     * @param isStart true when a drag starts, false when it ends
     */
    abstract fun dragState(isStart: Boolean)
}
