/*
 * convert maps each banner to goodsId, adPic and showType, in the same order, with null ids or
 * urls replaced by empty strings.
 */
package com.belnoren.home.bean

data class BannerData(
    val id: String,
    val url: String,
    val showType: Int
){
    companion object{
        fun convert(bean:List<BannerBean>): List<BannerData> {
            return bean.map {
                BannerData(
                    it.goodsId?:"",
                    it.adPic?:"",
                    it.showType
                )
            }.toList()
        }
    }
}
