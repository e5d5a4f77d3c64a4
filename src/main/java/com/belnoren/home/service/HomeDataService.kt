/*
 * Declares the HTTP endpoints for the home, course, personal, news, activity, update and payment
 * features, for Retrofit to implement as a client. Every method is a suspend function, so it must
 * be called from a coroutine and returns the parsed body wrapped in BaseResponse. GET methods take
 * their inputs as query parameters or as a path segment. POST methods send a RequestBody the
 * caller has already built.
 */
package com.belnoren.home.service

import com.belnoren.course.bean.CourseEvaluateResponse
import com.belnoren.home.bean.ActivityAllBean
import com.belnoren.home.bean.ActivityDetailBean
import com.belnoren.home.bean.AlbumAllBean
import com.belnoren.home.bean.CourseAllBean
import com.belnoren.home.bean.CourseDetailBean
import com.belnoren.home.bean.CourseRecommendBean
import com.belnoren.home.bean.CourseTypeBean
import com.belnoren.home.bean.HomeAllBean
import com.belnoren.home.bean.InfoAllBean
import com.belnoren.home.bean.InfoDetailBean
import com.belnoren.home.bean.InfoTypeBean
import com.belnoren.home.bean.PayBean
import com.belnoren.home.bean.StudyInfoBean
import com.belnoren.home.bean.UpdateInfo
import com.belnoren.mine.bean.MessageAllBean
import com.belnoren.mine.bean.OrderAllBean
import com.belnoren.net.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface HomeDataService {

    /**
     * 获取首页所有消息
     */
    @GET("/wx-api/index/allMsg")
    suspend fun getAllMessage(): BaseResponse<HomeAllBean>

    /***
     * 获取分类的课程类型
     */
    @GET("/wx-api/course/wxcoursetype/getCourseTypelist")
    suspend fun getCourseType(): BaseResponse<List<CourseTypeBean>>

    /**
     * Takes no parameters and no page number, unlike the list endpoints, and returns plain strings
     * rather than a bean type.
     */
    @GET("/wx-api/course/wxcourse/hotWords")
    suspend fun getHotWord(): BaseResponse<List<String>>

    /**
     * 获取首页推荐课程
     */
    @GET("/wx-api/course/wxcourse/indexInfo")
    suspend fun getRecommendCourse(): BaseResponse<List<CourseRecommendBean>>

    /**
     * 根据课程ID获取课程详情
     */
    @GET("/wx-api/course/wxcourse/info/{id}")
    suspend fun getCourseInfo(@Path("id") id: String): BaseResponse<CourseDetailBean>

    /**
     * 普通搜索课程
     */
    @GET("/wx-api/course/wxcourse/list?limit=10")
    suspend fun searchCourse(
        @Query("curPage") curPage: String,
        @Query("name") name: String
    ): BaseResponse<CourseAllBean>

    /**
     * 按课程类型获取课程
     */
    @GET("/wx-api/course/wxcourse/list?limit=10")
    suspend fun getAllCourse(
        @Query("curPage") curPage: String,
        @Query("courseType") courseType: String
    ): BaseResponse<CourseAllBean>

    /**
     * 根据视频路径获取播放地址
     */
    @GET("/wx-api/sys/oss/playUrl")
    suspend fun getVideoUrl(
        @Query("videoPath") videoPath: String,
        @Query("courseId") courseId: String
    ): BaseResponse<String>

    /**
     * 根据课程ID获取已发布的评价
     */
    @GET("/wx-api/course/wxcourseevaluate/list?limit=10")
    suspend fun getEvaluateData(
        @Query("curPage") curPage: String,
        @Query("courseId") courseId: String
    ): BaseResponse<CourseEvaluateResponse>

    /**
     * 根据课程ID评价课程
     */
    @POST("/wx-api/course/wxcourseevaluate/save")
    @Headers("Content-Type: application/json")
    suspend fun evaluateCourse(@Body info: RequestBody): BaseResponse<Any>

    /**
     * 获取首页用户学习信息
     */
    @GET("/wx-api/user/wxstudyinfo/studyInfo")
    suspend fun getStudyInfo(): BaseResponse<StudyInfoBean>

    /**
     * 进度更新
     */
    @POST("/wx-api/course/wxstudytime/update")
    @Headers("Content-Type: application/json")
    suspend fun updateProgress(@Body info: RequestBody): BaseResponse<Any>

    /**
     * 我的资料
     */
    @GET("/wx-api/community/wxcommunitymedia/mineAlbum?limit=10")
    suspend fun getMineAlbum(@Query("curPage") curPage: String): BaseResponse<AlbumAllBean>

    /**
     * 我的课程
     */
    @GET("/wx-api/order/wxorderinfo/studyPercent?limit=10")
    suspend fun getStudyInfo(
        @Query("curPage") curPage: String,
        @Query("isFree") isFree: String
    ): BaseResponse<OrderAllBean>

    /**
     * 我的活动
     */
    @GET("/wx-api/diy/wxactivityinfo/mineActivity?limit=10")
    suspend fun getMineActivity(@Query("curPage") curPage: String): BaseResponse<ActivityAllBean>

    /**
     * 我的考试
     */
    @GET("/wx-api/diy/wxactivityinfo/mineTest?limit=10")
    suspend fun getMineExam(@Query("curPage") curPage: String): BaseResponse<ActivityAllBean>

    /**
     * 我的消息
     */
    @GET("/wx-api/push/wxpushmessage/list?limit=10")
    suspend fun getMineMessage(@Query("curPage") curPage: String): BaseResponse<MessageAllBean>

    /**
     * 支付宝支付
     */
    @POST("/wx-api/pay/aliPay")
    @Headers("Content-Type: application/json")
    suspend fun alipay(@Body info: RequestBody): BaseResponse<PayBean>

    /**
     * 微信支付
     */
    @POST("/wx-api/pay/weChatPay")
    @Headers("Content-Type: application/json")
    suspend fun wechatPay(@Body info: RequestBody): BaseResponse<PayBean>

    /**
     * 免费购买
     */
    @POST("/wx-api/order/wxorderinfo/freePlaceOrder")
    @Headers("Content-Type: application/json")
    suspend fun buyFreeOrder(@Body info: RequestBody): BaseResponse<Any>

    /**
     * 取消订单
     */
    @GET("/wx-api/order/wxorderinfo/cancelPay")
    suspend fun cancelOrder(@Query("outTradeNo") outTradeNo: String): BaseResponse<Any>

    /**
     * 用户反馈
     */
    @POST("/wx-api/feedback/wxfeedback/save")
    @Headers("Content-Type: application/json")
    suspend fun feedback(@Body info: RequestBody): BaseResponse<Any>

    /**
     * 获取更新信息
     */
    @GET("/wx-api/updateapp/wxappupdate/info")
    suspend fun getUpdateInfo(): BaseResponse<UpdateInfo>

    /**
     * Takes no parameters and wraps a bare Int in BaseResponse; this interface does not define
     * what the number stands for.
     */
    @GET("/wx-api/index/communityShow")
    suspend fun communityShow(): BaseResponse<Int>

    /**
     * 新闻类型列表
     */
    @GET("/wx-api/information/wxinformationtype/infoTypes")
    suspend fun getInfoType(): BaseResponse<List<InfoTypeBean>>

    /**
     * 新闻列表
     */
    @GET("/wx-api/information/wxinformation/list?limit=10&")
    suspend fun getAllInfo(
        @Query("curPage") curPage: String,
        @Query("infoTypeId") infoTypeId: String
    ): BaseResponse<InfoAllBean>

    /**
     * 活动、考试列表
     */
    @GET("/wx-api/diy/wxactivityinfo/list?limit=10")
    suspend fun getAllActivity(
        @Query("curPage") curPage: String,
        @Query("activityType") activityType: String
    ): BaseResponse<ActivityAllBean>

    /**
     * 新闻详情
     */
    @GET("/wx-api/information/wxinformation/info/{id}")
    suspend fun getInfoDetail(@Path("id") id: String): BaseResponse<InfoDetailBean>

    /**
     * 活动、考试详情
     */
    @GET("/wx-api/diy/wxactivityinfo/info/{id}")
    suspend fun getActivityDetail(@Path("id") id: String): BaseResponse<ActivityDetailBean>
}
