/*
 * Shows one course, whose id comes from the hosting activity's intent, and plays its videos in an
 * embedded GSY player. initView wires the player and listeners first, then requests the course;
 * onSuccess fills the header, hands the bean to the summary and list tabs, and, for a bought
 * course, fetches the first video's play URL and starts it. Player progress callbacks keep the
 * latest position in fields, and a self-reposting Runnable on a main-thread Handler reports it
 * every three seconds while the state is playing. Clicks on the bottom button either open the
 * evaluation on the third tab or start a free or paid purchase.
 */
package com.belnoren.course.fragment

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.bean.CourseDetailBean
import com.belnoren.home.bean.CourseRequestBean
import com.belnoren.home.bean.Video
import com.belnoren.home.event.VideoItemClickEvent
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.home.viewmodel.VideoViewModel
import com.belnoren.middle.base.BaseConstant
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.toIntSafe
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.extensions.toastBig
import com.belnoren.middle.utils.AlertDialogFactory
import com.belnoren.middle.utils.ResUtils
import com.belnoren.middle.utils.UiUtils
import com.belnoren.mine.fragment.PayFragment
import com.belnoren.mine.viewmodel.UserViewModel
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PLAYING
import kotlinx.android.synthetic.main.fragment_course_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CourseDetailFragment : BaseFragment() {

    companion object {
        private const val TAG = "CourseDetailFragment::"

        const val PARAM_ID = "id"
    }

    /**
     * Scoped to the activity, so the same HomeViewModel instance is shared with any other fragment
     * of that activity that asks for it the same way.
     */
    private val mViewModel: HomeViewModel by lazy {
        activity!!.run {
            ViewModelProvider(this).get(HomeViewModel::class.java)
        }
    }

    private val mVideoViewModel: VideoViewModel by lazy {
        activity!!.run {
            ViewModelProvider(this).get(VideoViewModel::class.java)
        }
    }

    private val mUserViewModel: UserViewModel by lazy {
        activity!!.run {
            ViewModelProvider(this).get(UserViewModel::class.java)
        }
    }

    /**
     * Course id read from the intent; an empty id closes the screen before any view setup runs.
     */
    private var mId = ""
    /**
     * Tab pages in fixed order summary, list, evaluation; onSuccess, initListener and
     * DetailAdapter all index this list by those positions.
     */
    private val mFragment = mutableListOf<BaseFragment>()
    private var mData: CourseDetailBean? = null
    /**
     * URL of the video currently loaded, used by playVideo to ignore a repeat request for the same
     * stream.
     */
    private var mPlayingUrl = ""
    /**
     * Latest position as "m:s" and the player's progress value, written by the progress listener
     * and read by the periodic upload.
     */
    private var mCurrentTime = ""
    private var mCurrentProgress = 0
    private var mCurrentVideoId: String? = null
    private var mRunnable: Runnable? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private var mOrientationUtils: OrientationUtils? = null
    /**
     * Resume position in milliseconds, consumed once by onPrepared and then cleared so later
     * prepares do not seek again.
     */
    private var mAutoPosition: Long? = null
    private var mThumbImage: ImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_detail
    }

    override fun needRegisterEvent(): Boolean {
        return true
    }

    override fun initView() {
        super.initView()
        // initVideo must run before requestData because onSuccess calls startUpload, which
        // dereferences mRunnable.
        mId = activity?.intent?.getStringExtra(PARAM_ID) ?: ""
        if (mId.isEmpty()) {
            finish()
            return
        }
        initVideo()
        initListener()
        requestData()
        initViewPager()

        // When the flag is set the screen shows an error toast and closes one second after setup,
        // whether or not the request finished.
        if (BaseConstant.FORCE_CLOSE) {
            Handler(Looper.getMainLooper()).postDelayed({
                activity.toast("接口异常，请重试！")
                finish()
            }, 1000)
        }
    }

    private fun initViewPager() {
        mFragment.add(CourseSummaryFragment())
        mFragment.add(CourseListFragment())
        mFragment.add(CourseEvaluateFragment.newInstance(mId))
        // A limit above the three pages keeps every page alive, so the instances in mFragment stay
        // the ones attached to the pager.
        vp_course_detail.offscreenPageLimit = 5
        vp_course_detail.adapter = DetailAdapter(childFragmentManager)
        tl_exam_detail.setupWithViewPager(vp_course_detail)
    }

    private fun requestData() {
        log("requestData: $mId", TAG)
        showLoading()
        mViewModel.getCourseDetailData(mId, onSuccess = ::onSuccess, onError = ::onError)
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    /**
     * Fills the screen from the loaded course; it reads mFragment by index, so the pages must
     * already be in the list when the callback arrives.
     */
    private fun onSuccess(data: CourseDetailBean) {
        log("onSuccess: ", TAG)
        mData = data
        // Starts the repeating upload at once; each tick returns early inside uploadProgress until
        // a video id has been set by playVideo.
        startUpload()
        val courseListFragment = mFragment[1]
        val summaryFragment = mFragment[0]
        if (courseListFragment is CourseListFragment) {
            courseListFragment.setData(data)
        }
        if (summaryFragment is CourseSummaryFragment) {
            summaryFragment.setData(data)
        }
        tv_course_detail_title.text = data.name
        tv_detail_view.text = "${data.userBrowseCount}浏览"
        // isFree 1 shows the free label; anything else shows the retail price with a yuan sign,
        // for example "￥99".
        if (data.isFree == 1) {
            tv_detail_price.text = "免费"
        } else {
            tv_detail_price.text = "￥${data.priceRetail}"
        }
        video_view.titleTextView.text = data.name
        setThumbImage(data.coverImg ?: "")
        // The button text follows purchase state, and the same flag decides its click action in
        // initListener.
        if (data.isBuyCourse == 1) {
            tv_order_detail_pay_now.text = "评价课程"
        } else {
            tv_order_detail_pay_now.text = "加入课程"
        }
        val chapters = data.chapterList
        if (chapters.isNullOrEmpty().not()) {
            val firstChapter = data.chapterList[0]
            val firstVideo = firstChapter.videoList
            // Auto-play happens only when the first chapter has videos and the course is bought;
            // otherwise only the cover thumbnail is shown.
            if (firstVideo.isNullOrEmpty().not() && data.isBuyCourse == 1) {
                requestVideoUrl(
                    firstChapter.videoList[0]
                )
            }
        }
        showContent()
    }

    private fun requestVideoUrl(video: Video) {
        log("requestVideoUrl: $video", TAG)
        // An empty URL from a successful call is ignored; an error with no message falls back to
        // the generic network error string.
        mVideoViewModel.getVideoUrl(video.videoPath, mData?.id ?: "", onSuccess = {
            log("requestVideoUrl: 获取视频播放地址：$it", TAG)
            if (it.isNotEmpty()) {
                playVideo(video, it)
            }
        }, onError = {
            log("requestVideoUrl: error", TAG)
            activity.toast(
                if (it.isNullOrEmpty()) {
                    ResUtils.getString(R.string.public_net_error)
                } else {
                    it
                }
            )
        })
    }

    /**
     * The thumbnail ImageView is created once and handed to the player; later calls only reload
     * the image into it and force the thumb view visible again.
     */
    private fun setThumbImage(url: String) {
        log("setThumbImage: url: $url", TAG)
        if (mThumbImage == null) {
            mThumbImage = ImageView(activity)
            mThumbImage!!.scaleType = ImageView.ScaleType.CENTER_CROP
            video_view.setThumbImageView(mThumbImage)
        }
        Glide.with(requireActivity()).load(url).apply {
            into(mThumbImage!!)
        }
        video_view.findViewById<View>(R.id.thumb)?.run {
            visibility = View.VISIBLE
        }
    }

    /**
     * Loads and starts a video, then computes where to resume from the video's total time and
     * watched percentage.
     */
    private fun playVideo(video: Video, url: String) {
        log("playVideo: url: $url playUrl: $mPlayingUrl", TAG)
        // Tapping the video that is already loaded does nothing, so playback is not restarted.
        if (mPlayingUrl == url) {
            return
        }
        video_view.setUp(
            url,
            true,
            video.videoName ?: ""
        )
        video_view.startPlayLogic()
        video_view.titleTextView.text = video.videoName
        mPlayingUrl = url
        mCurrentVideoId = video.id
        val time = video.totalTime.orEmpty()
        if (time.isNullOrEmpty().not() && video.viewPercent != null) {
            try {
                // Total time is given as "<minutes>分<seconds>秒"; resume from the watched percentage
                val min = toIntSafe(time.split("分")[0], 0)
                val sec = toIntSafe(time.split("分")[1].split("秒")[0], 0)
                // For "12分30秒" and viewPercent 40: (12*60 + 30) = 750 s, times 40/100 = 300 s,
                // times 1000 = 300000 ms, applied by the onPrepared callback.
                mAutoPosition = ((min * 60f + sec) * video.viewPercent!! / 100 * 1000).toLong()
                log("playVideo: seek to position: $mAutoPosition", TAG)
            } catch (e: Exception) {
                log("playVideo convert time error: $e", TAG)
            }
        }
    }

    private fun onError() {
        showError()
        log("onError: ", TAG)
    }

    private fun initVideo() {
        // Reports the playback progress every 3 seconds while the player is shown
        mRunnable = Runnable {
            log("开始上传: ${mData?.isBuyCourse}", TAG)
            if (video_view == null) {
                return@Runnable
            }
            uploadProgress(mCurrentProgress, mCurrentTime)
            mHandler.postDelayed(mRunnable!!, 3000)
        }
        val layoutTop = video_view.findViewById<View>(R.id.layout_top)
        layoutTop.setBackgroundColor(Color.TRANSPARENT)
        // Shifting the top bar down by the status bar height keeps its buttons below the status
        // bar.
        layoutTop?.translationY = UiUtils.getStatusBarHeight().toFloat()
        mOrientationUtils = OrientationUtils(requireActivity(), video_view)
        video_view.fullscreenButton.setOnClickListener {
            mOrientationUtils?.resolveByClick()
        }
        video_view.setIsTouchWiget(true)
        video_view.setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
            log(
                "onProgress: progress: $progress, secProgress: $secProgress, currentPosition: $currentPosition, duration: $duration",
                TAG
            )
            // Positions are in milliseconds; 125000 becomes cur 125 and the text "2:5", with no
            // zero padding.
            if (currentPosition > 0) {
                val cur = currentPosition / 1000
                mCurrentTime = "${cur / 60}:${cur % 60}"
                mCurrentProgress = progress.toInt()
            }
        }
        // Reporting runs only while the player is in the playing state; any other state removes
        // the pending Runnable.
        video_view.setGSYStateUiListener {
            if (it == CURRENT_STATE_PLAYING) {
                startUpload()
            } else {
                stopUpload()
            }
        }
        video_view.backButton.setOnClickListener {
            onBackPressed()
        }
        video_view.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                super.onAutoComplete(url, *objects)
                Log.d(TAG, "onComplete: ")
                // On natural completion the video is reported as fully watched; a duration of
                // 754000 ms is sent as 100 with "12:34".
                val seconds = video_view.duration / 1000
                val time =
                    "${seconds / 60}:${seconds % 60}"
                uploadProgress(100, time)
            }

            override fun onPrepared(url: String?, vararg objects: Any?) {
                super.onPrepared(url, *objects)
                Log.d(TAG, "onPrepared: mAutoPosition: $mAutoPosition")
                mAutoPosition?.let {
                    if (it > 0) {
                        video_view.seekTo(it)
                        mAutoPosition = null
                    }
                }
            }
        })
        val layout =
            video_view.findViewById<LinearLayout>(R.id.layout_top)
        // The share icon is added only while the top bar has at most two children, so repeated
        // setup does not add a second icon.
        if (layout != null && layout.childCount <= 2) {
            val imageView = ImageView(context).apply {
                setImageResource(R.mipmap.icon_title_share)
                imageTintList = ColorStateList.valueOf(Color.WHITE)
                scaleType = ImageView.ScaleType.FIT_END
                setOnClickListener {
                    onShareClick()
                }
            }
            // Zero width with weight 1 lets the icon take the remaining width of the bar, and
            // FIT_END draws it at the far end.
            val params = LinearLayout.LayoutParams(0, 50).apply {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                weight = 1f
                marginEnd = ResUtils.getDimens(R.dimen.public_content_margin)
            }
            layout.addView(imageView, params)
        }
    }

    private fun onShareClick() {
        // Sharing is unavailable until the course has loaded.
        val data = mData ?: return
        AlertDialogFactory.createShareBottomSheetDialog(
            requireActivity(),
            data.name ?: "",
            "",
            "http://share.example/#/classList/" + data.id
        )
    }

    override fun onPause() {
        super.onPause()
        video_view.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        video_view.onVideoResume()
    }

    /**
     * Releases the player and orientation listener and stops the repeating upload, so no report is
     * posted after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        GSYVideoManager.releaseAllVideos()
        mOrientationUtils?.releaseListener()
        stopUpload()
    }

    override fun onBackPressed(): Boolean {
        // In landscape, back first leaves fullscreen through the player's own button and is
        // consumed.
        if (mOrientationUtils != null && mOrientationUtils!!.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            video_view.fullscreenButton.performClick()
            return true
        } else {
            // Clearing the callback before closing stops onAutoComplete and onPrepared from acting
            // while the screen is finishing.
            video_view.setVideoAllCallBack(null)
            finish()
        }
        return super.onBackPressed()
    }

    private fun startUpload() {
        log("startUpload: ", TAG)
        // Removing before posting keeps only one upload chain alive when playback toggles between
        // states.
        mHandler.removeCallbacks(mRunnable!!)
        mHandler.post(mRunnable!!)
    }

    private fun stopUpload() {
        log("stopUpload: ", TAG)
        // mRunnable is still null when the screen closed for a missing id before initVideo.
        mRunnable?.let { mHandler.removeCallbacks(it) }
    }

    private fun uploadProgress(percent: Int, time: String) {
        log("uploadProgress: percent: $percent, time: $time", TAG)
        // Nothing is sent before a video has been played, since the report is keyed by the current
        // video id; failures are only logged.
        if (mCurrentVideoId.isNullOrEmpty()) {
            return
        }
        mViewModel.updateProgress(mCurrentVideoId!!, percent, time, onSuccess = {
            log("uploadProgress: success!!", TAG)
        }, onError = {
            log("uploadProgress: error: $it", TAG)
        })
    }

    private fun onPayClick() {
        // A free course is ordered directly and the course is reloaded on success, so isBuyCourse
        // changes and the button switches to evaluation; a paid course opens the payment screen
        // with the price as text.
        if (mData!!.isFree == 1) {
            mViewModel.getOrderInfo(
                CourseRequestBean(
                    "1",
                    mData?.id ?: "",
                    ""
                ),
                true,
                onSuccess = {
                    activity.toast("购买成功")
                    requestData()
                },
                onError = {
                    activity.toastBig(
                        if (it.isNullOrEmpty()) {
                            ResUtils.getString(R.string.public_net_error)
                        } else {
                            it
                        }
                    )
                })
        } else {
            val id = mData?.id ?: ""
            val data = mData!!
            PayFragment.startActivity(
                requireActivity(),
                id,
                "1",
                data.name,
                data.coverImg,
                "",
                "",
                "${data.priceRetail}",
                ""
            )
        }
    }

    private fun initListener() {
        tv_order_detail_pay_now.setOnClickListener {
            // Clicks before the course has loaded are ignored because mData is still null.
            mData?.run {
                if (this.isBuyCourse == 1) {
                    val evaluateFragment = mFragment[2]
                    if (evaluateFragment is CourseEvaluateFragment) {
                        evaluateFragment.evaluateCourse()
                    }
                } else {
                    onPayClick()
                }
            }
        }
        handleTouchDefault(tv_order_detail_pay_now)
        video_view.titleTextView.text = "课程详情"
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Relies on mOrientationUtils set in initVideo, which runs during initView.
        video_view.onConfigurationChanged(requireActivity(), newConfig, mOrientationUtils!!, true, true)
    }

    /**
     * Delivered on the main thread when a video is picked in the list tab; only a bought course
     * plays it, otherwise a toast asks the user to join first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoItemClick(event: VideoItemClickEvent) {
        log("onVideoItemClick: ", TAG)
        val video = event.video ?: return
        if (mData != null && mData!!.isBuyCourse == 1) {
            requestVideoUrl(video)
        } else {
            activity.toast("请先加入课程！")
        }
    }

    inner class DetailAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return mFragment.size
        }

        /**
         * Titles follow the page order built in initViewPager; any other position gets an empty
         * title.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> {
                    "详情"
                }
                1 -> {
                    "课程"
                }
                2 -> {
                    "评价"
                }
                else -> {
                    ""
                }
            }
        }

        override fun getItem(position: Int): Fragment {
            return mFragment[position]
        }
    }
}
