/*
 * Declares the community HTTP endpoints as Retrofit suspend functions, each returning the
 * backend's BaseResponse wrapper, so they must be called from a coroutine. Paged list calls take
 * the page number as the curPage query string and fix limit=10 in the path, so each page asks for
 * up to ten items. The other calls act on one id passed as a query parameter, or post a
 * RequestBody built by the caller as JSON. Retrofit generates the implementation from the
 * annotations.
 */
package com.belnoren.course.viewmodel

import com.belnoren.course.bean.CommunityAllBean
import com.belnoren.course.bean.StatisticsBean
import com.belnoren.mine.bean.FocusFansAllBean
import com.belnoren.net.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface CommunityDataService {
    /**
     * 个人发布信息
     * @param curPage 当前页码
     */
    @POST("/wx-api/community/wxcommunityinfo/queryMine?limit=10&")
    suspend fun getMineCommunityInfo(@Query("curPage") curPage: String): BaseResponse<CommunityAllBean>

    /**
     * 他人发布信息
     * @param curPage 当前页码
     * @param userId 用户id
     */
    @POST("/wx-api/community/wxcommunityinfo/queryOther?limit=10&")
    suspend fun getOtherCommunityInfo(@Query("curPage") curPage: String, @Query("userId") userId: String): BaseResponse<CommunityAllBean>

    /**
     * 此刻推荐
     * @param curPage 当前页码
     */
    @POST("/wx-api/community/wxcommunityinfo/recommend?limit=10&")
    suspend fun getCommunityData(@Query("curPage") curPage: String): BaseResponse<CommunityAllBean>

    /**
     * 最新关注
     * @param curPage 当前页码
     */
    @POST("/wx-api/community/wxcommunityinfo/concernPublish?limit=10&")
    suspend fun getFocusCommunityData(@Query("curPage") curPage: String): BaseResponse<CommunityAllBean>

    /**
     * 关注列表
     * @param id 用户id
     * @param curPage 当前页码
     */
    @GET("/wx-api/community/wxconcerninfo/mineConcern?limit=10")
    suspend fun getFocusData(@Query("id") id: String?, @Query("curPage") curPage: String): BaseResponse<FocusFansAllBean>

    /**
     * 粉丝列表
     * @param id 用户id
     * @param curPage 当前页码
     */
    @GET("/wx-api/community/wxconcerninfo/mineFans?limit=10")
    suspend fun getFansData(@Query("id") id: String?, @Query("curPage") curPage: String): BaseResponse<FocusFansAllBean>

    /**
     * 获取人气统计信息
     * @param id 用户id
     */
    @GET("/wx-api/community/wxconcerninfo/statistics?")
    suspend fun getStatisticsData(@Query("id") id: String?): BaseResponse<StatisticsBean>

    /**
     * 发布社区信息
     */
    @Headers("Content-Type: application/json")
    @POST("/wx-api/community/wxcommunityinfo/save")
    suspend fun publish(@Body info: RequestBody): BaseResponse<Any>

    /**
     * 评论
     */
    @Headers("Content-Type: application/json")
    @POST("/wx-api/community/wxcommentinfo/update")
    suspend fun comment(@Body info: RequestBody): BaseResponse<Any>

    /**
     * 关注
     */
    @POST("/wx-api/community/wxconcerninfo/concern?")
    suspend fun focus(@Query("id") id: String): BaseResponse<Any>

    /**
     * 取消关注
     */
    @POST("/wx-api/community/wxconcerninfo/noConcern?")
    suspend fun unFocus(@Query("id") id: String): BaseResponse<Any>

    /**
     * 点赞
     */
    @POST("/wx-api/community/wxcommunityinfo/updateLike?")
    suspend fun updateLike(@Query("id") id: String): BaseResponse<Any>

    /**
     * 取消点赞
     */
    @POST("/wx-api/community/wxcommunityinfo/unLike?")
    suspend fun unLike(@Query("id") id: String): BaseResponse<Any>

    /**
     * 删除
     */
    @POST("/wx-api/community/wxcommunityinfo/delete?")
    suspend fun delete(@Query("id") id: String): BaseResponse<Any>
}
