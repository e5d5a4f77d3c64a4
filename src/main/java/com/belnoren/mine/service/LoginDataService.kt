/*
 * Declares the Retrofit endpoints for login, password, profile, order, activity and file-upload
 * calls. Each one is a suspend function that returns the server's BaseResponse envelope around the
 * expected payload. Calls that send JSON take a ready-built RequestBody and declare
 * application/json in a header, so callers must serialise the body themselves. Path segments,
 * query parameters and multipart parts are filled in from the arguments when the call is made.
 */
package com.belnoren.mine.service

import com.belnoren.course.bean.UploadFileBean
import com.belnoren.course.bean.UploadIdCardBean
import com.belnoren.home.bean.ScoreInfoBean
import com.belnoren.mine.bean.OrderAllBean
import com.belnoren.mine.bean.UserBean
import com.belnoren.net.BaseResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface LoginDataService {

    @Headers("Content-Type: application/json")
    @POST("/wx-api/api/changePasswordByCode")
    suspend fun changePassword(@Body info: RequestBody): BaseResponse<UserBean>

    @POST("/wx-api/api/login")
    @Headers("Content-Type: application/json")
    suspend fun login(@Body info: RequestBody): BaseResponse<UserBean>

    @POST("/wx-api/api/loginByCode")
    @Headers("Content-Type: application/json")
    suspend fun loginByCode(@Body info: RequestBody): BaseResponse<UserBean>

    @POST("/wx-api/api/logout")
    suspend fun logout(): BaseResponse<Any>

    @POST("/wx-api/api/changePassword")
    @Headers("Content-Type: application/json")
    suspend fun setPassword(@Body info: RequestBody): BaseResponse<UserBean>

    @GET("/wx-api/msg/loginCode")
    suspend fun sendSmsCode(@Query("mobile") phoneNumber: String): BaseResponse<Any>

    /**
     * The id fills the {id} path segment, and the request is a POST with no body.
     */
    @POST("/wx-api/user/wxuser/info/{id}")
    suspend fun getUserInfo(@Path("id") id: String): BaseResponse<UserBean>

    @Headers("Content-Type: application/json")
    @POST("/wx-api/user/wxuser/update")
    suspend fun updateUserInfo(@Body info: RequestBody): BaseResponse<UserBean>

    @POST("/wx-api/user/wxuser/mine")
    suspend fun getMineInfo(): BaseResponse<UserBean>

    /**
     * The page size limit=10 is fixed in the URL. The page number and order status arrive as
     * strings and are appended as curPage and orderStatus.
     */
    @GET("/wx-api/order/wxorderinfo/list?limit=10")
    suspend fun getOrderInfo(@Query("curPage") page: String, @Query("orderStatus") orderStatus: String): BaseResponse<OrderAllBean>

    @POST("/wx-api/diy/wxsignin/update")
    @Headers("Content-Type: application/json")
    suspend fun sign(@Body info: RequestBody): BaseResponse<Any>

    /**
     * The payload here is a plain String rather than a bean.
     */
    @GET("/wx-api/diy/wxactivityinfo/admissionCard")
    suspend fun getAdmissionCard(@Query("id") id: String): BaseResponse<String>

    @GET("/wx-api/diy/wxactivityinfo/score")
    suspend fun getScore(@Query("id") id: String): BaseResponse<ScoreInfoBean>

    /**
     * Each part in the list becomes one part of the multipart body, and Retrofit skips null
     * entries. The filename query is always image.jpg, whatever files are sent.
     */
    @Multipart
    @POST("/wx-api/sys/oss/uploadFiles?filename=image.jpg")
    suspend fun uploadFile(@Part files: MutableList<MultipartBody.Part?>): BaseResponse<MutableList<UploadFileBean>?>

    /**
     * Uses the same multipart shape as uploadFile, but the reply is parsed as UploadIdCardBean
     * items.
     */
    @Multipart
    @POST("/wx-api/sys/oss/uploadIdCard?filename=image.jpg")
    suspend fun uploadIdCard(@Part files: MutableList<MultipartBody.Part?>): BaseResponse<MutableList<UploadIdCardBean>?>

    @GET("/wx-api/api/destroy")
    suspend fun destroy(): BaseResponse<Any>
}
