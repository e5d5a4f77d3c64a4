/*
 * Wraps each home, course, info, activity, order and payment request of the service created by
 * ApiManager in a suspend function that catches any Exception, logs a message under TAG and
 * returns null instead of throwing. Read methods unwrap and return only the result field of the
 * response. Write and payment methods return the whole BaseResponse so the caller can inspect the
 * server's reply itself. Every method goes through one lazily built service instance and keeps no
 * other state, so the calls can be made in any order. Methods that post data first serialize their
 * arguments with GsonManager into a JSON request body.
 */
package com.belnoren.home.service

import com.belnoren.course.bean.CourseEvaluateResponse
import com.belnoren.home.bean.ActivityAllBean
import com.belnoren.home.bean.ActivityDetailBean
import com.belnoren.home.bean.AlbumAllBean
import com.belnoren.home.bean.CourseAllBean
import com.belnoren.home.bean.CourseDetailBean
import com.belnoren.home.bean.CourseRecommendBean
import com.belnoren.home.bean.CourseRequestBean
import com.belnoren.home.bean.CourseTypeBean
import com.belnoren.home.bean.HomeAllBean
import com.belnoren.home.bean.InfoAllBean
import com.belnoren.home.bean.InfoDetailBean
import com.belnoren.home.bean.InfoTypeBean
import com.belnoren.home.bean.PayBean
import com.belnoren.home.bean.StudyInfoBean
import com.belnoren.home.bean.UpdateInfo
import com.belnoren.middle.extensions.log
import com.belnoren.mine.bean.MessageAllBean
import com.belnoren.mine.bean.OrderAllBean
import com.belnoren.net.ApiManager
import com.belnoren.net.BaseResponse
import com.belnoren.net.GsonManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

//首页远程数据源
class HomeRemoteRepository {

    companion object {
        /**
         * Passed as the tag to the log extension in every catch block below, so all failure
         * messages from this repository share one prefix.
         */
        private const val TAG = "HomeRemoteRepository::"
    }

    /**
     * Built on first access rather than at construction, so creating the repository does no
     * service setup. A Kotlin lazy delegate is synchronized by default, so concurrent first calls
     * still get one shared instance.
     */
    private val mService by lazy {
        ApiManager.instance.createService(HomeDataService::class.java)
    }

    /**
     * A null return means either that the call threw or that the response carried no result;
     * callers cannot tell these two cases apart.
     */
    suspend fun getHomeAllData(): HomeAllBean? {
        return try {
            mService.getAllMessage().result
        } catch (e: Exception) {
            "getHomeAllData: ".log(TAG)
            null
        }
    }

    /**
     * This catch block puts the exception text in the log, so the cause of a failed update check
     * is recorded.
     */
    suspend fun getUpdateInfo(): UpdateInfo? {
        return try {
            mService.getUpdateInfo().result
        } catch (e: Exception) {
            "getUpdateInfo: $e".log(TAG)
            null
        }
    }

    /**
     * The page number goes out as a string, so curPage 3 is sent as "3". courseType is passed
     * through unchanged.
     */
    suspend fun getAllCourse(curPage: Int, courseType: String): CourseAllBean? {
        return try {
            mService.getAllCourse("$curPage", courseType).result
        } catch (e: Exception) {
            "getAllCourse: ".log(TAG)
            null
        }
    }

    /**
     * Takes the same paging argument as getAllCourse but filters by the name text, and returns the
     * same CourseAllBean shape.
     */
    suspend fun searchCourse(curPage: Int, name: String): CourseAllBean? {
        return try {
            mService.searchCourse("$curPage", name).result
        } catch (e: Exception) {
            "getAllCourse: ".log(TAG)
            null
        }
    }

    suspend fun getHotWord(): List<String>? {
        return try {
            mService.getHotWord().result
        } catch (e: Exception) {
            "getHotWord: ".log(TAG)
            null
        }
    }

    suspend fun getRecommendCourse(): List<CourseRecommendBean>? {
        return try {
            mService.getRecommendCourse().result
        } catch (e: Exception) {
            "getRecommendCourse: ".log(TAG)
            null
        }
    }

    /**
     * The id is forwarded as given, and a failure logs the exception before returning null.
     */
    suspend fun getCourseInfo(id: String): CourseDetailBean? {
        return try {
            mService.getCourseInfo(id).result
        } catch (e: Exception) {
            "getCourseInfo: $e".log(TAG)
            null
        }
    }

    /**
     * Only the exception's message is logged here, not the full exception.
     */
    suspend fun getCourseType(): List<CourseTypeBean>? {
        return try {
            mService.getCourseType().result
        } catch (e: Exception) {
            "getCourseType: ${e.message}".log(TAG)
            null
        }
    }

    /**
     * Pages through info items for one type id; curPage is stringified exactly as in the course
     * list.
     */
    suspend fun getAllInfo(curPage: Int, id: String): InfoAllBean? {
        return try {
            mService.getAllInfo("$curPage", id).result
        } catch (e: Exception) {
            "getAllInfo: ".log(TAG)
            null
        }
    }

    suspend fun getInfoDetail(id: String): InfoDetailBean? {
        return try {
            mService.getInfoDetail(id).result
        } catch (e: Exception) {
            "getInfoDetail: $e".log(TAG)
            null
        }
    }

    suspend fun getInfoType(): List<InfoTypeBean>? {
        return try {
            mService.getInfoType().result
        } catch (e: Exception) {
            "getInfoType: ".log(TAG)
            null
        }
    }

    /**
     * Shares one service method with getAllExam; the two differ only in the fixed second argument,
     * "1" here and "2" there, which is why both return ActivityAllBean.
     */
    suspend fun getAllActivity(curPage: Int): ActivityAllBean? {
        return try {
            mService.getAllActivity("$curPage", "1").result
        } catch (e: Exception) {
            "getAllActivity: $e".log(TAG)
            null
        }
    }

    suspend fun getAllExam(curPage: Int): ActivityAllBean? {
        return try {
            mService.getAllActivity("$curPage", "2").result
        } catch (e: Exception) {
            "getAllActivity: ".log(TAG)
            null
        }
    }

    suspend fun getActivityDetail(id: String): ActivityDetailBean? {
        return try {
            mService.getActivityDetail(id).result
        } catch (e: Exception) {
            "getActivityDetail: $e".log(TAG)
            null
        }
    }

    /**
     * Returns the course evaluation page for courseId; curPage 1 is sent as "1".
     */
    suspend fun getEvaluateData(curPage: Int, courseId: String): CourseEvaluateResponse? {
        return try {
            mService.getEvaluateData("$curPage", courseId).result
        } catch (e: Exception) {
            "getAllInfo: ".log(TAG)
            null
        }
    }

    /**
     * Puts the three strings into a map that Gson writes as one JSON object with the keys score,
     * evaluateText and courseId. The whole BaseResponse is returned rather than its result, so the
     * caller judges success from it.
     */
    suspend fun evaluateCourse(score: String, evaluateText: String, courseId: String): BaseResponse<Any>? {
        return try {
            val map = hashMapOf<String, String>()
            map["score"] = score
            map["evaluateText"] = evaluateText
            map["courseId"] = courseId
            val bodyStr = GsonManager.instance.toJson(map)
            // Every posted body in this class uses this same JSON UTF-8 media type, so the service
            // receives raw JSON rather than form fields.
            val body = bodyStr.toRequestBody("application/json; charset=utf-8".toMediaType())
            mService.evaluateCourse(body)
        } catch (e: Exception) {
            "evaluateCourse error!: ${e.message}".log(TAG)
            null
        }
    }

    /**
     * addr defaults to an empty string, and its key is sent even when the caller leaves it out.
     */
    suspend fun buyFreeOrder(goodsId: String, orderType: String, addr: String = ""): BaseResponse<Any>? {
        return try {
            val map = hashMapOf<String, String>()
            map["goodsId"] = goodsId
            map["orderType"] = orderType
            map["addr"] = addr
            val bodyStr = GsonManager.instance.toJson(map)
            val body = bodyStr.toRequestBody("application/json; charset=utf-8".toMediaType())
            mService.buyFreeOrder(body)
        } catch (e: Exception) {
            "buyFreeOrder error!: ${e.message}".log(TAG)
            null
        }
    }

    /**
     * The paged "mine" lists below take only the page number, which is sent as a string.
     */
    suspend fun getMineActivity(curPage: Int): ActivityAllBean? {
        return try {
            mService.getMineActivity("$curPage").result
        } catch (e: Exception) {
            "getMineActivity: $e".log(TAG)
            null
        }
    }

    suspend fun getMineAlbum(curPage: Int): AlbumAllBean? {
        return try {
            mService.getMineAlbum("$curPage").result
        } catch (e: Exception) {
            "getMineAlbum: ".log(TAG)
            null
        }
    }

    suspend fun getMineExam(curPage: Int): ActivityAllBean? {
        return try {
            mService.getMineExam("$curPage").result
        } catch (e: Exception) {
            "getAllActivity: ".log(TAG)
            null
        }
    }

    /**
     * Returns the whole BaseResponse, whose result holds the string the service sends back for
     * this videoPath and courseId.
     */
    suspend fun getVideoUrl(videoPath: String, courseId: String): BaseResponse<String>? {
        return try {
            mService.getVideoUrl(videoPath, courseId)
        } catch (e: Exception) {
            "getAllActivity: ".log(TAG)
            null
        }
    }

    /**
     * The Boolean is mapped to a flag string, so curPage 2 with isFree true sends ("2", "1"), and
     * with isFree false sends ("2", "0").
     */
    suspend fun getStudyInfo(curPage: Int, isFree: Boolean): OrderAllBean? {
        return try {
            mService.getStudyInfo("$curPage", if (isFree) "1" else "0").result
        } catch (e: Exception) {
            "getStudyInfo: ".log(TAG)
            null
        }
    }

    /**
     * viewPercent is stringified before going into the map, so 40 is posted as "40". viewTime
     * defaults to empty but is always included. The body goes to the service's updateProgress
     * method.
     */
    suspend fun uploadProgress(videoId: String, viewPercent: Int, viewTime: String = ""): BaseResponse<Any>? {
        return try {
            val map = hashMapOf<String, String>()
            map["videoId"] = videoId
            map["viewPercent"] = "$viewPercent"
            map["viewTime"] = viewTime
            val bodyStr = GsonManager.instance.toJson(map)
            val body = bodyStr.toRequestBody("application/json; charset=utf-8".toMediaType())
            mService.updateProgress(body)
        } catch (e: Exception) {
            "buyFreeOrder error!: ${e.message}".log(TAG)
            null
        }
    }

    /**
     * Serializes the whole CourseRequestBean and logs the resulting JSON before sending it, so the
     * logged text matches the body posted.
     */
    suspend fun alipay(bean: CourseRequestBean): BaseResponse<PayBean>? {
        return try {
            val json = GsonManager.instance.toJson(bean)
            "alipay bodyStr: $json".log(TAG)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
            mService.alipay(body)
        } catch (e: Exception) {
            "alipay error!: ${e.message}".log(TAG)
            null
        }
    }

    /**
     * The body is a JSON object with a single feedback key holding the content.
     */
    suspend fun feedback(content: String): BaseResponse<Any>? {
        return try {
            val map = hashMapOf<String, String>().apply {
                put("feedback", content)
            }
            val bodyStr = GsonManager.instance.toJson(map)
            val body = bodyStr.toRequestBody("application/json; charset=utf-8".toMediaType())
            mService.feedback(body)
        } catch (e: Exception) {
            "feedback error!: ${e.message}".log(TAG)
            null
        }
    }

    suspend fun getMineMessage(curPage: Int): MessageAllBean? {
        return try {
            mService.getMineMessage("$curPage").result
        } catch (e: Exception) {
            "getMineMessage: ".log(TAG)
            null
        }
    }

    /**
     * The trade number is passed straight to the service with no body built, and the full
     * BaseResponse is returned.
     */
    suspend fun cancelOrder(outTradeNo: String): BaseResponse<Any>? {
        return try {
            mService.cancelOrder(outTradeNo)
        } catch (e: Exception) {
            "cancelOrder: $e".log(TAG)
            null
        }
    }

    /**
     * Has no parameters, so it does not clash with the paged getStudyInfo above; it returns a
     * StudyInfoBean rather than an OrderAllBean.
     */
    suspend fun getStudyInfo() : StudyInfoBean? {
        return try {
            mService.getStudyInfo().result
        } catch (e: Exception) {
            "getMineMessage: ".log(TAG)
            null
        }
    }

    /**
     * Builds the body exactly as alipay does but posts it to the service's wechatPay method
     * instead.
     */
    suspend fun wechatPay(bean: CourseRequestBean): BaseResponse<PayBean>? {
        return try {
            val json = GsonManager.instance.toJson(bean)
            "wechatPay bodyStr: $json".log(TAG)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
            mService.wechatPay(body)
        } catch (e: Exception) {
            "alipay error!: ${e.message}".log(TAG)
            null
        }
    }
    /**
     * Returns the Int result of the community call, or null if the call throws.
     */
    suspend fun communityShow(): Int? {
        return try {
            mService.communityShow().result
        } catch (e: Exception) {
            "communityShow: ".log(TAG)
            null
        }
    }


}
