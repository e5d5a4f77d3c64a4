/*
 * Only orderType, goodsId and addr must be given, and the rest have defaults, with isMine set to
 * "1".
 */
package com.belnoren.home.bean

data class CourseRequestBean(
    val orderType: String,
    val goodsId:String,
    val addr: String ,
    val project: List<String> = arrayListOf(),
    val name: String = "",
    val idCard: String = "",
    val level: String = "",
    val isMine: String = "1"
)
