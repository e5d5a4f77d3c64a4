/*
 * Serves the home, course, activity, exam, news, order and message screens. Each request runs on
 * Dispatchers.IO through HomeRemoteRepository, and its result comes back on Dispatchers.Main,
 * either through the caller's onSuccess/onError callbacks or, for the home feed and the message
 * dot, through LiveData. Home feed and course-type responses are also stored as JSON in the
 * default MMKV instance using Gson, so the home feed can be rebuilt from disk when the view model
 * is created. convertHomeGroupData turns the home response into a flat, ordered list of typed rows
 * for a sectioned list, and getCourseRecommendData flattens recommendation groups the same way.
 * Every coroutine is launched in viewModelScope, so pending ones are cancelled when the view model
 * is cleared.
 */
package com.belnoren.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnoren.course.bean.CourseEvaluateResponse
import com.belnoren.home.bean.ActivityAllBean
import com.belnoren.home.bean.ActivityDetailBean
import com.belnoren.home.bean.AlbumAllBean
import com.belnoren.home.bean.CourseAllBean
import com.belnoren.home.bean.CourseDetailBean
import com.belnoren.home.bean.CourseRecommendGroupBean
import com.belnoren.home.bean.CourseRecommendGroupType
import com.belnoren.home.bean.CourseRequestBean
import com.belnoren.home.bean.CourseTypeBean
import com.belnoren.home.bean.HomeAllBean
import com.belnoren.home.bean.HomeGroupData
import com.belnoren.home.bean.HomeGroupType
import com.belnoren.home.bean.InfoAllBean
import com.belnoren.home.bean.InfoDetailBean
import com.belnoren.home.bean.InfoTypeBean
import com.belnoren.home.bean.PayBean
import com.belnoren.home.bean.StudyInfoBean
import com.belnoren.home.bean.UpdateInfo
import com.belnoren.home.service.HomeRemoteRepository
import com.belnoren.middle.extensions.log
import com.belnoren.mine.bean.MessageAllBean
import com.belnoren.mine.bean.OrderAllBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    /**
     * These are the MMKV keys for the two caches. Renaming either leaves earlier saved data
     * unread, so the next launch starts with an empty home list and an empty course-type cache.
     */
    companion object {
        private const val TAG = "HomeViewModel::"

        // 首页数据缓存
        private const val KEY_HOME_ALL_DATA = "home_all_data"

        // 课程分类数据缓存
        private const val KEY_COURSE_TYPE = "course_type"
    }

    /**
     * Holds the last message count from communityShow, written on the Main thread only when the
     * server returns a count. A null count hides the red dot but keeps the previous value here.
     */
    var mMessageTotalCount = 0

    /**
     * Must stay declared above mHomeGroupData. Kotlin runs property initialisers in declaration
     * order, and mHomeGroupData reads this cache during construction, so moving it below would hit
     * an uninitialised mmkv.
     */
    internal val mmkv: MMKV = MMKV.defaultMMKV()

    /**
     * Must also stay above mHomeGroupData. The lazy delegate object is itself created in
     * declaration order; only the Gson() construction is deferred.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * Created lazily on first use, so building the view model and reading the cache never
     * constructs the repository.
     */
    internal val mRemoteRepository: HomeRemoteRepository by lazy { HomeRemoteRepository() }

    // 首页分组布局数据
    val mHomeGroupData: MutableLiveData<ArrayList<HomeGroupData>> =
        MutableLiveData(getHomeGroupDataFromCache())

    // 消息红点
    val mMessageRed: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * A null response leaves the previous cache intact, so one failed fetch does not wipe the
     * offline home feed.
     */
    private fun saveHomeAllCacheData(homeAllBean: HomeAllBean?) {
        log("saveHomeAllCacheData: ", TAG)
        homeAllBean?.let { mmkv.encode(KEY_HOME_ALL_DATA, gson.toJson(it)) }
    }

    /**
     * Returns null when nothing is stored, the stored string is empty, or the JSON no longer
     * parses into HomeAllBean. The parse failure is caught and logged, so a corrupt cache gives an
     * empty home list instead of a crash during construction.
     */
    private fun getHomeAllCacheData(): HomeAllBean? {
        val str = mmkv.decodeString(KEY_HOME_ALL_DATA)

        var homeAllBean: HomeAllBean? = null
        if (!str.isNullOrEmpty()) {
            homeAllBean = try {
                gson.fromJson(str, HomeAllBean::class.java)
            } catch (e: Exception) {
                log("getHomeAllCacheData: " + e.toString(), TAG)
                null
            }
        }
        log("getHomeAllCacheData: $homeAllBean", TAG)
        return homeAllBean
    }

    /**
     * Skips null and empty lists, so a failed or empty server reply never replaces a cached list.
     * Once the cache is filled it stays non-empty, which getCourseType depends on.
     */
    private fun saveCourseTypeCacheData(courseTypeData: List<CourseTypeBean>?) {
        log("saveCourseTypeCacheData: ${courseTypeData?.size}", TAG)
        if (!courseTypeData.isNullOrEmpty()) {
            mmkv.encode(KEY_COURSE_TYPE, gson.toJson(courseTypeData))
        }
    }

    /**
     * Always returns a new, non-null list. A missing key gives a null string, which Gson turns
     * into a null result, and any parse exception is caught; both cases end as an empty list.
     * Callers may change the returned list without touching the cache.
     */
    fun getCourseTypeCacheData(): List<CourseTypeBean> {
        val newData = arrayListOf<CourseTypeBean>()
        try {
            val str = mmkv.decodeString(KEY_COURSE_TYPE)
            // A TypeToken is needed because List<CourseTypeBean> loses its element type at
            // runtime. With a plain List class, Gson would build generic maps instead of
            // CourseTypeBean objects.
            val type: Type = object : TypeToken<List<CourseTypeBean>>() {}.type
            val data = gson.fromJson<List<CourseTypeBean>>(str, type)
            if (!data.isNullOrEmpty()) {
                newData.addAll(data)
            }
        } catch (e: Exception) {
            log("getCourseTypeCacheData: ${e.message}", TAG)
        }
        log("getCourseTypeCacheData: size: ${newData.size}", TAG)
        return newData
    }

    /**
     * Builds rows in a fixed order: banner, quick access, then course, activity, exam and news
     * sections. Each section is a title row followed by item rows, and the boolean argument marks
     * the last item. Example: a response with two banners, three courses and nothing else gives
     * BANNER, QUICK_ACCESS, TITLE_COURSE, then three ITEM_COURSE rows flagged false, false, true.
     * A null bean gives an empty list with no quick-access row.
     */
    private fun convertHomeGroupData(homeAllBean: HomeAllBean?): ArrayList<HomeGroupData> {
        val homeGroupData = arrayListOf<HomeGroupData>()
        if (homeAllBean != null) {
            val activity = homeAllBean.activity
            val course = homeAllBean.course
            val exam = homeAllBean.exam
            val news = homeAllBean.news
            val banner = homeAllBean.banner

            // The whole banner list goes into a single row rather than one row per banner.
            if (!banner.isNullOrEmpty()) homeGroupData.add(
                HomeGroupData(HomeGroupType.BANNER, banner)
            )
            // Added for any non-null response, even when every section is empty.
            homeGroupData.add(HomeGroupData(HomeGroupType.QUICK_ACCESS))

            // Course, activity and exam sections are also dropped when their first element is
            // null, while news only checks for emptiness. Null elements after the first still
            // become item rows.
            if (!course.isNullOrEmpty() && course[0] != null) {
                homeGroupData.add(HomeGroupData(HomeGroupType.TITLE_COURSE))
                course.forEachIndexed { index, courseBean ->
                    homeGroupData.add(
                        HomeGroupData(
                            HomeGroupType.ITEM_COURSE,
                            courseBean,
                            index == course.size - 1
                        )
                    )
                }
            }

            if (!activity.isNullOrEmpty() && activity[0] != null) {
                homeGroupData.add(HomeGroupData(HomeGroupType.TITLE_ACTIVITY))
                activity.forEachIndexed { index, activityBean ->
                    homeGroupData.add(
                        HomeGroupData(
                            HomeGroupType.ITEM_ACTIVITY,
                            activityBean,
                            index == activity.size - 1
                        )
                    )
                }
            }

            if (!exam.isNullOrEmpty() && exam[0] != null) {
                homeGroupData.add(HomeGroupData(HomeGroupType.TITLE_EXAM))
                exam.forEachIndexed { index, examBean ->
                    homeGroupData.add(
                        HomeGroupData(
                            HomeGroupType.ITEM_EXAM,
                            examBean,
                            index == exam.size - 1
                        )
                    )
                }
            }

            if (!news.isNullOrEmpty()) {
                homeGroupData.add(HomeGroupData(HomeGroupType.TITLE_NEWS))
                news.forEachIndexed { index, newsBean ->
                    homeGroupData.add(
                        HomeGroupData(
                            HomeGroupType.ITEM_NEWS,
                            newsBean,
                            index == news.size - 1
                        )
                    )
                }
            }
        }
        return homeGroupData
    }

    /**
     * Runs synchronously while the view model is constructed to seed mHomeGroupData, so the first
     * observer sees cached rows before any network call finishes.
     */
    private fun getHomeGroupDataFromCache(): ArrayList<HomeGroupData> {
        return convertHomeGroupData(getHomeAllCacheData())
    }

    /**
     * Shows the pattern every fetch below follows. The repository call runs on Dispatchers.IO,
     * then a second launch on Dispatchers.Main runs the callback, so UI code in callbacks runs on
     * the main thread. A null repository result is the failure signal that selects onError.
     */
    fun getUpdateInfo(onSuccess: (UpdateInfo) -> Unit, onError: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val updateInfo = mRemoteRepository.getUpdateInfo()
            if (updateInfo != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(updateInfo)
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }

    /**
     * On a non-null response, the feed is saved to MMKV and converted on the IO thread, then
     * published to mHomeGroupData on Main before onFinish runs. On a null response only onFinish
     * runs, so the LiveData keeps the cached or previous rows. Either way onFinish runs exactly
     * once, so a caller can end its refresh state.
     */
    fun getHomeAllData(onFinish: () -> Unit) {

        viewModelScope.launch(Dispatchers.IO) {

            val allBean = mRemoteRepository.getHomeAllData()
            log("getAllBean: $allBean", TAG)

            if (allBean != null) {
                // Saved before publishing, so the next construction shows this same feed even if
                // the view model is cleared before the Main launch runs.
                saveHomeAllCacheData(allBean)
                val newHomeGroup = convertHomeGroupData(allBean)
                viewModelScope.launch(Dispatchers.Main) {
                    // Setting value directly, rather than postValue, works here because this block
                    // runs on Main.
                    mHomeGroupData.value = newHomeGroup
                    onFinish()
                }
            } else viewModelScope.launch(Dispatchers.Main) { onFinish() }
        }
    }

    /**
     * Callbacks fire only when the cache was empty before this call. Once a list is cached, later
     * fetches refresh the cache silently and neither callback runs, so a caller that needs data in
     * that case must read getCourseTypeCacheData itself.
     */
    fun getCourseType(onSuccess: (List<CourseTypeBean>) -> Unit, onError: () -> Unit) {

        viewModelScope.launch(Dispatchers.IO) {

            val newData = mRemoteRepository.getCourseType()

            // The cache must be read before saveCourseTypeCacheData below. Swapping the two would
            // make cacheIsEmpty false on the first successful fetch, and onSuccess would never
            // run. Example: on the first launch the cache is empty and the server returns 5 types,
            // so cacheIsEmpty is true and the 5 are saved and passed to onSuccess; on the next
            // launch the cache holds 5 and no callback runs.
            val cacheData = getCourseTypeCacheData()
            val cacheIsEmpty = cacheData.isEmpty()
            saveCourseTypeCacheData(newData)
            if (cacheIsEmpty) {
                log("getCourseType: 第一次，需要刷新 UI", TAG)
                if (!newData.isNullOrEmpty()) {
                    viewModelScope.launch(Dispatchers.Main) {
                        onSuccess(newData)
                    }
                } else viewModelScope.launch(Dispatchers.Main) {
                    onError()
                }
            }
        }
    }

    fun getCourseData(
        page: Int,
        courseType: String,
        onSuccess: (CourseAllBean) -> Unit,
        onError: () -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            val data = mRemoteRepository.getAllCourse(page, courseType)
            if (data != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(data)
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }

    /**
     * Flattens recommendation groups into title and content rows for one list, dropping groups
     * whose data is null or empty, title included. Example: group A with 2 items and group B with
     * none give TITLE(A.type), CONTENT, CONTENT. onSuccess may get an empty list when every group
     * is empty; onError runs only when the response itself is null or empty.
     */
    fun getCourseRecommendData(
        onSuccess: (List<CourseRecommendGroupBean>) -> Unit,
        onError: () -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            val data = mRemoteRepository.getRecommendCourse()
            if (!data.isNullOrEmpty()) {
                val newData = arrayListOf<CourseRecommendGroupBean>()
                data.forEach {
                    // Shadows the outer data; inside this lambda it means the current group's
                    // items.
                    val data = it.data
                    if (!data.isNullOrEmpty()) {
                        newData.add(
                            CourseRecommendGroupBean(
                                it.type,
                                CourseRecommendGroupType.TITLE
                            )
                        )
                        // Here it is each item of the group, shadowing the group it of the
                        // enclosing forEach.
                        data.forEach {
                            newData.add(
                                CourseRecommendGroupBean(
                                    it,
                                    CourseRecommendGroupType.CONTENT
                                )
                            )
                        }
                    }
                }

                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(newData)
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }

    /**
     * Returns one page of activities; any non-null page counts as success, even if it holds no
     * items.
     */
    fun getActivityData(
        page: Int,
        onSuccess: (ActivityAllBean) -> Unit,
        onError: () -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            val data = mRemoteRepository.getAllActivity(page)
            if (data != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(data)
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }

    /**
     * Same shape as getActivityData, but for the user's own activities, with the page passed
     * through unchanged.
     */
    fun getMineActivity(
        page: Int,
        onSuccess: (ActivityAllBean) -> Unit,
        onError: () -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            val data = mRemoteRepository.getMineActivity(page)
            if (data != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(data)
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }

    /**
     * Album pages follow the same rule: a non-null AlbumAllBean goes to onSuccess, and only null
     * goes to onError.
     */
    fun getMineAlbum(page: Int, onSuccess: (AlbumAllBean) -> Unit, onError: () -> Unit) {

        viewModelScope.launch(Dispatchers.IO) {
            val data = mRemoteRepository.getMineAlbum(page)

            if (data != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(data)
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }

    /**
     * Exam lists reuse ActivityAllBean, the same result type as the activity lists.
     */
    fun getMineExam(
        page: Int,
        onSuccess: (ActivityAllBean) -> Unit,
        onError: () -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            val data = mRemoteRepository.getMineExam(page)
            if (data != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(data)
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }

    /**
     * Same result type and null rule as getMineExam, but this calls getAllExam.
     */
    fun getExamData(
        page: Int,
        onSuccess: (ActivityAllBean) -> Unit,
        onError: () -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            val data = mRemoteRepository.getAllExam(page)
            if (data != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(data)
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }

    /**
     * The id is passed unchanged to getActivityDetail, and only a null detail goes to onError.
     */
    fun getActivityDetailData(
        id: String,
        onSuccess: (ActivityDetailBean) -> Unit,
        onError: () -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            val data = mRemoteRepository.getActivityDetail(id)
            if (data != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(data)
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }

    /**
     * Uses the repository's getCourseInfo with the same null-only failure rule.
     */
    fun getCourseDetailData(
        id: String,
        onSuccess: (CourseDetailBean) -> Unit,
        onError: () -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            val data = mRemoteRepository.getCourseInfo(id)
            if (data != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(data)
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }

    /**
     * Unlike the single-object fetches, an empty type list also counts as failure and goes to
     * onError.
     */
    fun getNewsType(onSuccess: (List<InfoTypeBean>) -> Unit, onError: () -> Unit) {

        viewModelScope.launch(Dispatchers.IO) {

            val infoType = mRemoteRepository.getInfoType()
            if (!infoType.isNullOrEmpty()) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(infoType)
                }
            } else viewModelScope.launch(Dispatchers.Main) { onError() }
        }
    }

    fun getNewsData(
        page: Int,
        id: String,
        onSuccess: (InfoAllBean) -> Unit,
        onError: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val newsData = mRemoteRepository.getAllInfo(page, id)
            if (newsData != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(newsData)
                }
            } else viewModelScope.launch(Dispatchers.Main) { onError() }
        }
    }

    /**
     * A null detail runs onError; there is no cache fallback for details.
     */
    fun getInfoDetail(id: String, onSuccess: (InfoDetailBean) -> Unit, onError: () -> Unit) {

        viewModelScope.launch(Dispatchers.IO) {

            val infoDetail = mRemoteRepository.getInfoDetail(id)
            if (infoDetail != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(infoDetail)
                }
            } else viewModelScope.launch(Dispatchers.Main) { onError() }
        }
    }

    /**
     * Evaluation pages are keyed by both page and id, which are passed through unchanged.
     */
    fun getEvaluateData(
        page: Int,
        id: String,
        onSuccess: (CourseEvaluateResponse) -> Unit,
        onError: () -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            val evaluateData = mRemoteRepository.getEvaluateData(page, id)
            if (evaluateData != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(evaluateData)
                }
            } else viewModelScope.launch(Dispatchers.Main) { onError() }
        }
    }

    /**
     * Treats any non-null response as success without checking a result code, unlike cancelOrder
     * and feedback.
     */
    fun evaluateCourse(
        score: String,
        evaluateText: String,
        courseId: String,
        onSuccess: () -> Unit,
        onError: (String?) -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            val response = mRemoteRepository.evaluateCourse(score, evaluateText, courseId)
            if (response != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess()
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError(response?.msg)
            }
        }
    }

    /**
     * Because addr has a default but comes before the callbacks, a Kotlin caller that omits it
     * must pass the callbacks by name. Success is any non-null response.
     */
    fun buyFreeOrder(
        goodsId: String,
        orderType: String,
        addr: String = "",
        onSuccess: () -> Unit,
        onError: (String?) -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            val response = mRemoteRepository.buyFreeOrder(goodsId, orderType, addr)
            if (response != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess()
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError(response?.msg)
            }
        }
    }

    /**
     * This overload takes page and isFree and returns an OrderAllBean. The no-argument overload
     * below returns StudyInfoBean, and Kotlin picks between them by argument list.
     */
    fun getStudyInfo(
        page: Int,
        isFree: Boolean,
        onSuccess: (OrderAllBean) -> Unit,
        onError: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val data = mRemoteRepository.getStudyInfo(page, isFree)
            if (data != null) {

                viewModelScope.launch(Dispatchers.Main) { onSuccess(data) }
            } else viewModelScope.launch(Dispatchers.Main) { onError() }
        }
    }

    /**
     * Sends viewing progress for one video, with viewPercent as an Int and viewTime as a String,
     * both passed unchanged.
     */
    fun updateProgress(
        videoId: String,
        viewPercent: Int,
        viewTime: String,
        onSuccess: () -> Unit,
        onError: (String?) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {

            val response =
                mRemoteRepository.uploadProgress(videoId, viewPercent, viewTime)
            if (response != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess()
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError(response?.msg)
            }
        }
    }

    /**
     * alipay has a default but sits before the callbacks, so callers that omit it must name
     * onSuccess and onError.
     */
    fun getOrderInfo(
        bean: CourseRequestBean,
        alipay: Boolean = true,
        onSuccess: (PayBean) -> Unit,
        onError: (String?) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // orderPay posts onSuccess, or onError with the server's message, to Main. alipay
            // defaults to true.
            orderPay(alipay, this@HomeViewModel, bean, onError, onSuccess)
        }
    }

    /**
     * Fetches one page of messages. It does not update mMessageRed or mMessageTotalCount; only
     * communityShow does.
     */
    fun getMineMessage(
        page: Int,
        onSuccess: (MessageAllBean) -> Unit,
        onError: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val messageData = mRemoteRepository.getMineMessage(page)
            if (messageData != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(messageData)
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }

    /**
     * Success needs both a response and code 0. A non-zero code passes the server's msg to
     * onError, and no response passes null.
     */
    fun cancelOrder(
        orderId: String,
        onSuccess: () -> Unit,
        onError: (String?) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = mRemoteRepository.cancelOrder(orderId)
            if (response != null && response.code == 0) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess()
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError(response?.msg)
            }
        }
    }

    /**
     * This is the no-argument overload; only a null StudyInfoBean goes to onError.
     */
    fun getStudyInfo(
        onSuccess: (StudyInfoBean) -> Unit,
        onError: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {

            val studyInfo = mRemoteRepository.getStudyInfo()
            if (studyInfo != null) {
                viewModelScope.launch(Dispatchers.Main) { onSuccess(studyInfo) }
            } else {
                viewModelScope.launch(Dispatchers.Main) { onError() }
            }
        }
    }

    /**
     * Uses the same code-0 rule as cancelOrder: the server's msg goes to onError on a non-zero
     * code, or null when there is no response.
     */
    fun feedback(
        content: String,
        onSuccess: () -> Unit,
        onError: (String?) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = mRemoteRepository.feedback(content)
            if (response != null && response.code == 0) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess()
                }
            } else viewModelScope.launch(Dispatchers.Main) {
                onError(response?.msg)
            }
        }
    }

    /**
     * Drives the message red dot from a server count. A non-null count is stored and shows the dot
     * when greater than zero, so 0 clears it and 3 sets it. A null count clears the dot and leaves
     * mMessageTotalCount at its last value.
     */
    fun communityShow() {
        viewModelScope.launch(Dispatchers.IO) {
            val count = mRemoteRepository.communityShow()
            if (count != null) {
                // Invoked on the IO thread, before the Main update below is dispatched.
                CommunityShowSaveCallback(this@HomeViewModel, count)()
                viewModelScope.launch(Dispatchers.Main) {
                    mMessageTotalCount = count
                    mMessageRed.value = count > 0
                }
            } else {
                CommunityShowHideCallback(this@HomeViewModel)()
                viewModelScope.launch(Dispatchers.Main) {
                    mMessageRed.value = false
                }
            }
        }
    }
}
