/*
 * Wraps a lazily created remote service so that each community call (feed pages, likes, deletion,
 * following, statistics, fan and follow lists, commenting and publishing) runs as a suspend
 * function and turns any thrown Exception into a logged line and a null return. Page numbers
 * arrive as Int and are sent as their decimal string, so page 3 goes out as "3". The four feed
 * methods unwrap `.result` and hand back the bean itself, while the others return the whole
 * BaseResponse. The comment and publish methods serialize their input to JSON with GsonManager and
 * send it as the request body.
 */
package com.belnoren.course.viewmodel

import com.belnoren.course.bean.CommunityAllBean
import com.belnoren.course.bean.PublishRequestBean
import com.belnoren.course.bean.StatisticsBean
import com.belnoren.middle.extensions.log
import com.belnoren.mine.bean.FocusFansAllBean
import com.belnoren.net.ApiManager
import com.belnoren.net.BaseResponse
import com.belnoren.net.GsonManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class CommunityRemoteRepository {
    /**
     * Built from ApiManager on first access, then reused by every call made through this
     * repository instance.
     */
    private val mService:CommunityDataService by lazy {
        ApiManager.instance.createService(CommunityDataService::class.java)
    }

    /**
     * A null return covers both a thrown exception and a response whose result is null.
     */
    suspend fun getCommunityData(curPage:Int):CommunityAllBean?{
        try {
            return mService.getCommunityData(curPage.toString()).result
        }catch (e:Exception){
            log("getCommunityData: $e", TAG)
            return null
        }
    }

    suspend fun getFocusCommunityData(curPage:Int):CommunityAllBean?{
        try {
            return mService.getFocusCommunityData(curPage.toString()).result
        }catch (e:Exception){
            log("getFocusCommunityData: $e", TAG)
            return null
        }
    }

    suspend fun getMineCommunityInfo(curPage:Int):CommunityAllBean?{
        try {
            return mService.getMineCommunityInfo(curPage.toString()).result
        }catch (e:Exception){
            log("getMineCommunityInfo: $e", TAG)
            return null
        }
    }

    /**
     * The same paging as the other feeds, with the extra id passed to the service unchanged.
     */
    suspend fun getOtherCommunityInfo(curPage:Int,id:String):CommunityAllBean?{
        try {
            return mService.getOtherCommunityInfo(curPage.toString(),id).result
        }catch (e:Exception){
            log("getOtherCommunityInfo: $e", TAG)
            return null
        }
    }

    /**
     * Returns the full response rather than unwrapping it, so callers can read its status fields;
     * a thrown exception yields null.
     */
    suspend fun updateLike(id:String):BaseResponse<Any>?{
        try {
            return mService.updateLike(id)
        }catch (e:Exception){
            log("updateLike: $e", TAG)
            return null
        }
    }

    suspend fun unLike(id:String):BaseResponse<Any>?{
        try {
            return mService.unLike(id)
        }catch (e:Exception){
            log("unLike: $e", TAG)
            return null
        }
    }

    suspend fun delete(id:String):BaseResponse<Any>?{
        try {
            return mService.delete(id)
        }catch (e:Exception){
            log("delete: $e", TAG)
            return null
        }
    }

    suspend fun focus(id:String):BaseResponse<Any>?{
        try {
            return mService.focus(id)
        }catch (e:Exception){
            log("focus: $e", TAG)
            return null
        }
    }

    suspend fun unFocus(id:String):BaseResponse<Any>?{
        try {
            return mService.unFocus(id)
        }catch (e:Exception){
            log("unFocus: $e", TAG)
            return null
        }
    }

    /**
     * A null id is forwarded as is, with no check here.
     */
    suspend fun getStatisticsData(id:String?):BaseResponse<StatisticsBean>?{
        try {
            return mService.getStatisticsData(id)
        }catch (e:Exception){
            log("getStatisticsData: $e", TAG)
            return null
        }
    }

    /**
     * The id may be null and is forwarded unchanged, while curPage goes out as a string.
     */
    suspend fun getFansData(id: String?,curPage:Int): BaseResponse<FocusFansAllBean>?{
        try {
            return mService.getFansData(id,curPage.toString())
        }catch (e:Exception){
            log("getFansData: $e", TAG)
            return null
        }
    }

    suspend fun getFocusData(id: String?,curPage:Int): BaseResponse<FocusFansAllBean>?{
        try {
            return mService.getFocusData(id,curPage.toString())
        }catch (e:Exception){
            log("getFansData: $e", TAG)
            return null
        }
    }

    /**
     * Builds a flat string map, so comment("hi", "42", 7) sends commentText "hi", communityId "42"
     * and replyUserId "7", with the number written as a string.
     */
    suspend fun comment(content:String,communityId:String,replyUserId:Int? = null):BaseResponse<Any>?{
        try {
            val map = HashMap<String,String>().apply {
                this["commentText"] = content
                this["communityId"] = communityId
                // A top-level comment (replyUserId null) sends no replyUserId field.
                if (replyUserId != null) this["replyUserId"] = replyUserId.toString()
            }
            // The media type is parsed from a constant string, and the JSON text becomes a UTF-8
            // request body.
            val body = GsonManager.instance.toJson(map).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return mService.comment(body)
        }catch (e:Exception){
            // Only the exception message is logged here, whereas most other methods log the whole
            // exception.
            log("comment error!: ${e.message}", TAG)
            return null
        }
    }

    suspend fun publish(bean:PublishRequestBean):BaseResponse<Any>?{
        try {
            // Every field Gson finds on the bean is written into the JSON body.
            val requestBody = GsonManager.instance.toJson(bean).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return mService.publish(requestBody)
        }catch (e:Exception){
            log("publish error!: ${e.message}", TAG)
            return null
        }
    }

    companion object {
        /**
         * Every log line in this class is written with this tag.
         */
        private const val TAG = "CommunityRemoteRepository::"
    }

}
