/*
 * Wraps a lazily created network service for account, profile, upload, order and score calls, and
 * turns each call into a suspend function that returns null on failure. Each method builds its
 * request first: a JSON body serialized by GsonManager, a multipart list of file parts, or plain
 * path and query values. It then calls the matching service method inside try/catch. Any Exception
 * is logged under TAG and becomes null. Some methods return the whole BaseResponse so callers can
 * read code and msg, and others return only its result.
 */
package com.belnoren.mine.repository

import android.util.Log
import com.belnoren.course.bean.UploadFileBean
import com.belnoren.course.bean.UploadIdCardBean
import com.belnoren.home.bean.ScoreInfoBean
import com.belnoren.main.bean.SignBean
import com.belnoren.middle.extensions.log
import com.belnoren.mine.bean.OrderAllBean
import com.belnoren.mine.bean.UserBean
import com.belnoren.mine.bean.UserRequestBean
import com.belnoren.mine.service.LoginDataService
import com.belnoren.net.ApiManager
import com.belnoren.net.BaseResponse
import com.belnoren.net.GsonManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

class UserRemoteRepository {

    /**
     * The service is built on the first call of any method and then shared by every later call on
     * this instance.
     */
    private val mService by lazy {
        ApiManager.instance.createService(LoginDataService::class.java)
    }

    /**
     * The body is a two-key JSON object, e.g. {"mobile":"138…","password":"…"}, sent as
     * application/json with UTF-8. The full response is returned so the caller can check code and
     * msg.
     */
    suspend fun login(mobile: String, password: String): BaseResponse<UserBean>? {
        return try {
            val map = HashMap<String, String>()
            map["mobile"] = mobile
            map["password"] = password
            val json = GsonManager.instance.toJson(map)
            mService.login(
                json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        } catch (e: Exception) {
            log("login error!: ${e.message}", TAG)
            null
        }
    }

    suspend fun logout(): BaseResponse<Any>? {
        return try {
            mService.logout()
        } catch (e: Exception) {
            log("logout error!: ${e.message}", TAG)
            null
        }
    }

    suspend fun destroy(): BaseResponse<Any>? {
        return try {
            mService.destroy()
        } catch (e: Exception) {
            log("logout error!: ${e.message}", TAG)
            null
        }
    }

    /**
     * Only the result payload is returned, so the code and msg are not passed on to the caller;
     * null means at least that the call threw.
     */
    suspend fun getMineInfo(): UserBean? {
        return try {
            mService.getMineInfo().result
        } catch (e: Exception) {
            log("getMineInfo error!: ${e.message}", TAG)
            null
        }
    }

    suspend fun getUserInfo(id: String): UserBean? {
        return try {
            mService.getUserInfo(id).result
        } catch (e: Exception) {
            log("getMineInfo error!: ${e.message}", TAG)
            null
        }
    }

    /**
     * Despite the name, each path in the list becomes its own part, all named "file" with filename
     * "IMG.jpg". Two paths give two parts that share that name. An empty list makes OkHttp's
     * build() throw because a multipart body needs at least one part, so the catch returns null.
     */
    suspend fun uploadSingleFile(path: List<String>): BaseResponse<List<UploadFileBean>>? {
        return try {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            path.forEach { p -> //单张图片上传
                val file = File(p)
                builder.addFormDataPart("file", "IMG.jpg", file.asRequestBody("multipart/form-data".toMediaTypeOrNull()))
            }
            val requestBody: MultipartBody = builder.build()
            // The response is rebuilt with the same msg and code, and orEmpty() turns a null
            // result into an empty list.
            mService.uploadFile(requestBody.parts.toMutableList()).run { BaseResponse(msg, code, result.orEmpty()) }
        } catch (e: Exception) {
            log("getMineInfo error!: ${e.message}", TAG)
            null
        }
    }

    /**
     * Builds the parts the same way as uploadSingleFile but sends them to the id-card upload
     * endpoint.
     */
    suspend fun uploadIdCardFile(path: List<String>): BaseResponse<List<UploadIdCardBean>>? {
        return try {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            path.forEach { p -> //单张图片上传
                val file = File(p)
                builder.addFormDataPart("file", "IMG.jpg", file.asRequestBody("multipart/form-data".toMediaTypeOrNull()))
            }
            val requestBody: MultipartBody = builder.build()
            mService.uploadIdCard(requestBody.parts.toMutableList()).run { BaseResponse(msg, code, result.orEmpty()) }
        } catch (e: Exception) {
            log("uploadIdCardFile error!: ${e.message}", TAG)
            null
        }
    }

    /**
     * The whole request bean is serialized by Gson, so its field names become the JSON keys the
     * server receives.
     */
    suspend fun updateUserInfo(user: UserRequestBean): BaseResponse<UserBean>? {
        return try {
            val json = GsonManager.instance.toJson(user)
            Log.i("devlog::","updateUserInfo: $json")
            mService.updateUserInfo(
                json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        } catch (e: Exception) {
            log("updateUserInfo error!: ${e.message}", TAG)
            null
        }
    }

    suspend fun sendSmsCode(mobile: String): BaseResponse<Any>? {
        return try {
            mService.sendSmsCode(mobile)
        } catch (e: Exception) {
            log("sendSmsCode error!: ${e.message}", TAG)
            null
        }
    }

    /**
     * Same JSON shape as login, but the SMS code goes under the key msgCode instead of password.
     */
    suspend fun loginByCode(mobile: String, code: String): BaseResponse<UserBean>? {
        return try {
            val map = HashMap<String, String>()
            map["mobile"] = mobile
            map["msgCode"] = code
            val json = GsonManager.instance.toJson(map)
            mService.loginByCode(
                json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        } catch (e: Exception) {
            log("login error!: ${e.message}", TAG)
            null
        }
    }

    /**
     * Sends a one-key JSON object holding only the new password.
     */
    suspend fun setPassword(password: String): BaseResponse<UserBean>? {
        return try {
            val map = HashMap<String, String>()
            map["password"] = password
            val json = GsonManager.instance.toJson(map)
            mService.setPassword(
                json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        } catch (e: Exception) {
            log("login error!: ${e.message}", TAG)
            null
        }
    }

    /**
     * Combines the phone number, new password and SMS code into one JSON object, with the keys
     * mobile, password and msgCode.
     */
    suspend fun changePassword(phoneNum: String, password: String, code: String): BaseResponse<UserBean>? {
        return try {
            val map = HashMap<String, String>()
            map["mobile"] = phoneNum
            map["password"] = password
            map["msgCode"] = code
            val json = GsonManager.instance.toJson(map)
            mService.changePassword(
                json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        } catch (e: Exception) {
            log("login error!: ${e.message}", TAG)
            null
        }
    }

    suspend fun sign(bean: SignBean): BaseResponse<Any>? {
        return try {
            val json = GsonManager.instance.toJson(bean)
            mService.sign(
                json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        } catch (e: Exception) {
            log("sign!: ${e.message}", TAG)
            null
        }
    }

    /**
     * Returns the whole response, whose result is typed as a String.
     */
    suspend fun getAdmissionCard(id: String): BaseResponse<String>? {
        return try {
            mService.getAdmissionCard(id)
        } catch (e: Exception) {
            log("sendSmsCode error!: ${e.message}", TAG)
            null
        }
    }

    /**
     * The page number is sent as text, e.g. 2 becomes "2". The payload is returned without code
     * and msg.
     */
    suspend fun getOrderInfo(
        curPage: Int, orderStatus: String
    ): OrderAllBean? {
        return try {
            mService.getOrderInfo(curPage.toString(), orderStatus).result
        } catch (e: Exception) {
            log("getOrderInfo: $e", TAG)
            null
        }
    }

    suspend fun getScore(id: String): ScoreInfoBean? {
        return try {
            mService.getScore(id).result
        } catch (e: Exception) {
            log("getScore: $e", TAG)
            null
        }
    }

    /**
     * Every catch block logs under this tag.
     */
    companion object {
        private const val TAG = "UserRemoteRepository::"
    }
}
