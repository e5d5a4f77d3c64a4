/*
 * Shows the detail screen for one activity: it reads an id from the host activity's intent, loads
 * the detail through HomeViewModel and fills the title, counts, times, cover, banner, venue list
 * and project list from the result. onSuccess stores the bean in mData, and the sign-up button,
 * commit, share and calendar actions all read it from there. Signing up runs onCommitClick, then a
 * confirmation dialog, then startCommit, which opens PayFragment or places the order directly.
 * Venue and project choices are kept in mAddress, mSelectedPosition and mProject by checkbox
 * listeners built per item. Retry, a free order, a pay-success event and a successful login each
 * call requestData again, so the whole screen is rebuilt from fresh data.
 */
package com.belnoren.mine.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.bean.ActivityDetailBean
import com.belnoren.home.bean.BannerData
import com.belnoren.home.bean.CourseRequestBean
import com.belnoren.home.bean.ExamStatus
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.lib_banner.CustomBanner
import com.belnoren.middle.RoundedCornersTransform
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.CommonUtils
import com.belnoren.middle.extensions.TimeUtils
import com.belnoren.middle.extensions.callPhone
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.toLongSafe
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.extensions.toastBig
import com.belnoren.middle.utils.AlertDialogFactory
import com.belnoren.middle.utils.CalendarUtils
import com.belnoren.middle.utils.ResUtils
import com.belnoren.middle.view.PublicTitleBar
import com.belnoren.middle.view.PublicWebView
import com.belnoren.mine.event.LoginResultEvent
import com.belnoren.mine.event.LoginResultStatus
import com.belnoren.mine.event.PaySuccessEvent
import com.belnoren.mine.utils.UserManager
import com.belnoren.mine.viewmodel.UserViewModel
import com.google.android.material.tabs.TabLayout
import com.permissionx.guolindev.PermissionX
import com.weizi.powanimator.PowAnimator
import com.weizi.powanimator.base.AnimConfig
import com.weizi.powanimator.controller.AnimState
import com.weizi.powanimator.property.ViewProperty

import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hosted inside an activity whose intent carries PARAM_ID and, optionally, PARAM_FROM; both are
 * read from activity?.intent rather than from fragment arguments.
 */
class ActivityDetailFragment : BaseFragment() {
    companion object {
        private const val TAG = "ActivityDetail::"
        /**
         * Intent key for the activity id; when it is missing or empty, initView closes the screen
         * before anything is requested.
         */
        const val PARAM_ID = "id"
        // 标记当前位于哪个页面
        const val PARAM_FROM = "from"
        const val PARAM_TYPE = "type"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_activity_detail
    }

    override fun needRegisterEvent(): Boolean {
        return true
    }

    /**
     * Scoped to the host activity through requireActivity(), so fragments of the same activity
     * share this instance; lazy, so it is created on first use after attach.
     */
    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
    }

    /**
     * Activity-scoped as well; onCommitClick reads the current user from its mUserBean.
     */
    private val mUserViewModel: UserViewModel by lazy {
        ViewModelProvider(requireActivity()).get(UserViewModel::class.java)
    }

    private var mId: String = ""
    /**
     * Null until the first successful load; onError leaves any earlier value in place.
     */
    private var mData: ActivityDetailBean? = null
    /**
     * Arrow rotations shared by both collapsible sections: 0 degrees while a section is open, 180
     * while it is closed.
     */
    private val mShowState = AnimState("show").add(ViewProperty.ROTATION, 0f)
    private val mHideState = AnimState("hide").add(ViewProperty.ROTATION, 180f)
    /**
     * The venue list starts open and the project list starts closed; the click listeners on
     * cl_location and cl_project flip these flags.
     */
    private var mIsLocationShow = true
    /**
     * Filled in the same order as the venue strings, so a box's index here equals its venue's
     * index in the list.
     */
    private val mLocationCheckBox = mutableListOf<CheckBox>()
    /**
     * Written by the venue checkbox listener; the programmatic check made by refreshCheckBox also
     * fires that listener, so the preselected venue lands here without a tap.
     */
    private var mAddress = ""
    /**
     * Index into mLocationCheckBox of the chosen venue; it stays 0, the first venue, unless
     * activityAddr matches another entry or the user picks one.
     */
    private var mSelectedPosition = 0
    /**
     * Chosen project strings in tap order, capped at selectCount (1 when null); onCommitClick
     * refuses to go on while this is empty.
     */
    private val mProject = ArrayList<String>()
    private var mIsProjectShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    /**
     * Order matters: the id check comes before any request, listeners are attached before data
     * arrives, and the two section refreshes apply the initial open or closed state to the
     * still-empty lists.
     */
    override fun initView() {
        super.initView()
        mId = activity?.intent?.getStringExtra(PARAM_ID) ?: ""
        // finish() plus return stops every later step, so no request is ever made with an empty
        // id.
        if (mId.isEmpty()) {
            finish()
            return
        }

        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setTitle("活动详情")
        initListener()

        requestData()
        refreshLocationView()
        refreshProjectView()

        refreshDescription()
    }

    override fun initData() {
        super.initData()
    }

    /**
     * Only logged-in users get the description section. The tab-count check adds the second tab
     * only while one or none exist, so calling this again does not add a duplicate tab.
     */
    private fun refreshDescription() {
        if (UserManager.instance.hasLogin()) {
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tl_exam_detail)

            if (tabLayout.tabCount <= 1) {
                val tab = tabLayout.newTab()
                tab.text = "说明"
                tabLayout.addTab(tab)
            }

            requireView().findViewById<LinearLayout>(R.id.ll_desc_paret).visibility =
                View.VISIBLE
        }
    }

    /**
     * Asynchronous: showLoading covers the screen until the view model calls onSuccess or onError.
     */
    private fun requestData() {
        log("requestData: $mId", TAG)
        showLoading()
        mViewModel.getActivityDetailData(mId, this::onSuccess, this::onError)
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    /**
     * mData is assigned first because refreshLocationItemView, refreshProjectItemView and
     * refreshBanner all read it through mData.
     */
    private fun onSuccess(data: ActivityDetailBean) {
        mData = data

        requireView().findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
        showContent()

        log("onSuccess: ", TAG)
        requireView().findViewById<TextView>(R.id.tv_exam_detail_title).text = data.activityName
        // A null orderCount is shown as 0.
        requireView().findViewById<TextView>(R.id.tv_exam_detail_number).text =
            "${data.orderCount ?: 0} 人报名"
        requireView().findViewById<TextView>(R.id.tv_phone2).text =
            "${data.contactName} / ${data.contactPhone}"
        // The enrollment window goes into tv_time3 and the activity's own window into tv_time6.
        requireView().findViewById<TextView>(R.id.tv_time3).text = TimeUtils.getExamShowTime(
            data.enterStartTime,
            data.enterEndTime
        )
        requireView().findViewById<TextView>(R.id.tv_time6).text = TimeUtils.getExamShowTime(
            data.activityStartTime,
            data.activityEndTime
        )
        requireView().findViewById<TextView>(R.id.tv_time5).text = "活动时间："

        requireView().findViewById<TextView>(R.id.tv_introduce_title).text = "活动简介："
        requireView().findViewById<TextView>(R.id.tv_desc_title).text = "活动说明："
        requireView().findViewById<PublicWebView>(R.id.wv_introduce)
            .loadData(data.introduction)
        requireView().findViewById<TextView>(R.id.tv_desc)
            .text = if(data.activityMsg.isNullOrEmpty()) "暂无" else data.activityMsg

        Glide.with(this)
            .load(data.activityCover)
            .placeholder(R.drawable.shape_public_place_holder_bg)
            .transform(
                RoundedCornersTransform(
                    ResUtils.getDimens(
                        R.dimen.public_bg_corner
                    )
                )
            )
            .into(requireView().findViewById(R.id.iv_exam_detail_icon))

        // detailAddr holds the venue strings; when it is null or empty, the previously built list
        // stays as it was.
        refreshLocationItemView(data.detailAddr)

        refreshProjectItemView(data.wxActivityDetailVO?.project)

        refreshButtonStatus(data)
        refreshBanner()
    }

    /**
     * Every load replaces the banner pages and starts turning again, so a reload after payment
     * rebuilds the banner instead of stacking pages.
     */
    private fun refreshBanner() {
        mData?.let{
            // Each cover URL becomes one BannerData; a null coverPics hands a null list to
            // setPages.
            val list = it.coverPics?.map { cover -> BannerData("", cover, 0)}
            requireView().findViewById<CustomBanner>(R.id.banner)
                .setPages(object:CustomBanner.ViewCreator<BannerData>{
                    override fun createView(
                        context: Context,
                        type: Int
                    ): View {
                        // Inflated without a parent, so the banner itself attaches and lays out
                        // the page.
                        return LayoutInflater.from(context).inflate(R.layout.layout_banner_item, null)
                    }

                    override fun updateUI(
                        context: Context,
                        view: View,
                        i: Int,
                        data: BannerData?
                    ) {
                        val iv = view.findViewById<ImageView>(R.id.iv_banner)
                        Glide.with(context).load(data?.url).into(iv)
                    }
                }, list)
            requireView().findViewById<CustomBanner>(R.id.banner).startTurning(10000L)
        }
    }

    /**
     * Status comes from the enrollment window, not the activity window, so an activity can be
     * running while sign-up is already over. Each case sets the submit button, the state label and
     * the bottom time line; any other status leaves those views as they were.
     */
    private fun refreshButtonStatus(data: ActivityDetailBean) {
        val status = TimeUtils.getExamStatus(data.enterStartTime, data.enterEndTime)

        requireView().findViewById<TextView>(R.id.tv_exam_detail_state)
            .setBackgroundResource(CommonUtils.getExamDetailStatusBg(status))
        requireView().findViewById<TextView>(R.id.tv_exam_detail_state)
            .setTextColor(CommonUtils.getExamDetailStatusTextColor(status))

        when (status) {
            ExamStatus.NOT_START -> {
                // 未开始
                requireView().findViewById<TextView>(R.id.tv_commit_now).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_commit_now)
                    .setBackgroundResource(
                        R.drawable.shape_button_gray_bg
                    )
                requireView().findViewById<TextView>(R.id.tv_commit_now).text = "报名未开始"
                requireView().findViewById<TextView>(R.id.tv_exam_detail_state).text = "即将开始"

                requireView().findViewById<TextView>(R.id.tv_bottom_time).visibility = View.VISIBLE
                // Date takes milliseconds, so enterStartTime is read as a millisecond timestamp,
                // with 0 passed as toLongSafe's fallback.
                val text =
                    TimeUtils.getDefaultFormat().format(Date(toLongSafe(data.enterStartTime, 0)))
                requireView().findViewById<TextView>(R.id.tv_bottom_time)
                    .text = "$text 开始报名"
                requireView().findViewById<TextView>(R.id.tv_bottom_time).setTextColor(
                    ResUtils.getColor(
                        R.color.public_primary_color
                    )
                )
            }

            ExamStatus.IN_PROGRESS -> {
                // 进行中
                log("refreshButtonStatus: orderStatus: ${data.orderStatus}", TAG)
                // orderStatus 2 means already signed up; any other value, null included, goes on
                // to the group check.
                if (data.orderStatus != 2) {
                    // 组团
                    val isGroup = (data.wxActivityDetailVO?.isGroup ?: 0) == 1
                    if (isGroup) {
                        requireView().findViewById<TextView>(R.id.tv_commit_now).isEnabled = false
                        requireView().findViewById<TextView>(R.id.tv_commit_now)
                            .setBackgroundResource(
                                R.drawable.shape_button_gray_bg
                            )
                        requireView().findViewById<TextView>(R.id.tv_commit_now).text = "不支持报名"
                    } else {
                        // 未组团
                        requireView().findViewById<TextView>(R.id.tv_commit_now).isEnabled = true
                        requireView().findViewById<TextView>(R.id.tv_commit_now)
                            .setBackgroundResource(
                                R.drawable.shape_button_green_bg
                            )
                        requireView().findViewById<TextView>(R.id.tv_commit_now).handleTouchDefault()
                        requireView().findViewById<TextView>(R.id.tv_commit_now).text = "立即报名"
                        // The click listener is attached only in this branch; in every other case
                        // the button stays disabled and has no listener.
                        requireView().findViewById<TextView>(R.id.tv_commit_now)
                            .setOnClickListener {
                                onCommitClick()
                            }
                    }

                } else {
                    // 已经报名
                    requireView().findViewById<TextView>(R.id.tv_commit_now).isEnabled = false
                    requireView().findViewById<TextView>(R.id.tv_commit_now)
                        .setBackgroundResource(
                            R.drawable.shape_button_gray_bg
                        )
                    requireView().findViewById<TextView>(R.id.tv_commit_now).text = "已报名"
                }

                requireView().findViewById<TextView>(R.id.tv_exam_detail_state).text = "进行中"

                requireView().findViewById<TextView>(R.id.tv_bottom_time).visibility = View.VISIBLE
                val text =
                    TimeUtils.getDefaultFormat().format(Date(toLongSafe(data.enterEndTime, 0)))
                requireView().findViewById<TextView>(R.id.tv_bottom_time)
                    .text = "$text 报名截止"
                requireView().findViewById<TextView>(R.id.tv_bottom_time).setTextColor(
                    ResUtils.getColor(
                        R.color.public_sub_text_color
                    )
                )
            }

            ExamStatus.OVER -> {
                // 报名结束
                requireView().findViewById<TextView>(R.id.tv_commit_now).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_commit_now)
                    .setBackgroundResource(
                        R.drawable.shape_button_gray_bg
                    )
                requireView().findViewById<TextView>(R.id.tv_commit_now).text = "报名已结束"

                requireView().findViewById<TextView>(R.id.tv_exam_detail_state).text = "已结束"

                requireView().findViewById<TextView>(R.id.tv_bottom_time).visibility = View.GONE
            }

            else -> {
            }
        }
    }

    /**
     * Guards run in order: login, loaded data, then at least one checked project. Only after all
     * three does the confirmation dialog open, and its confirm button leads to startCommit.
     */
    private fun onCommitClick() {
        if (!UserManager.instance.checkLogin(requireActivity())) return
        if (mData == null) return
        Log.d(TAG, "onCommitClick: $mProject")
        if (mProject.isEmpty()) {
            toast(activity, "请勾选项目")
            return
        }
        val bean = mUserViewModel.mUserBean.value!!
        val name = mData!!.activityName
        val activityTime = TimeUtils.getExamShowTime(
            mData!!.activityStartTime,
            mData!!.activityEndTime
        )

        // The venue shown in the dialog is mAddress, the one picked in the venue list.
        AlertDialogFactory.createSignUpConfirmDialog(
            requireActivity(),
            bean,
            name,
            activityTime,
            mData!!.noteMsg,
            mAddress,
            isMine = true,
            cancelClick = {

            },
            confirmClick = { _, _ ->
                startCommit()
            })
    }

    /**
     * An isFree other than 1, null included, takes the paid path through PayFragment; a success
     * there comes back through onPaySuccessEvent. The free path orders directly, and on success
     * calls requestData so orderStatus and the button refresh.
     */
    private fun startCommit() {
        mData?.let {
            if (it.isFree != 1) {
                // 收费
                PayFragment.startActivity(
                    requireActivity(),
                    it.id ?: "",
                    "2",
                    it.activityName ?: "",
                    it.activityCover ?: "",
                    it.enterStartTime ?: "",
                    it.enterEndTime ?: "",
                    it.enterPrice.toString(),
                    mAddress,
                    mProject
                )
            } else {
                // Both paths pass the same "2" as the first value along with the id, venue and
                // project list.
                mViewModel.getOrderInfo(
                    CourseRequestBean("2", it.id ?: "", mAddress, mProject),
                    true,
                    {
                        toast(activity, "购买成功")
                        requestData()
                    },
                    { msg ->
                        toastBig(
                            activity,
                            if (msg.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else msg
                        )
                    })
            }
        }
    }

    /**
     * Hides the content and shows the error view; the retry action from there goes through
     * onRetryClick back into requestData.
     */
    private fun onError() {
        requireView().findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
        showError()
        log("onError: ", TAG)
    }

    /**
     * Does nothing until data has loaded; the share link is built from the activity id.
     */
    private fun onShareClick() {
        val data = mData ?: return
        val url = "http://www.app.example/#/activity/act/${data.id}"

        AlertDialogFactory.createShareBottomSheetDialog(
            requireActivity(),
            title = data.activityName ?: "",
            content = "",
            url = url
        )
    }

    private fun initListener() {
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setBackOnClickListener {
            finish()
        }
        // 分享
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setRightClickListener {
            onShareClick()
        }
        // A TabItem's id is not carried over to its tab, so the first tab gets ti1 here.
        requireView().findViewById<TabLayout>(R.id.tl_exam_detail).getTabAt(0)?.id = R.id.ti1
        requireView().findViewById<TabLayout>(R.id.tl_exam_detail)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // The first tab scrolls to the top of ll_bottom_parent. Any other tab scrolls past
                // the introduction block as well: with a top of 800 and an introduction height of
                // 600, it scrolls to 1400.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab?.id == R.id.ti1) {
                        requireView().findViewById<NestedScrollView>(R.id.scroll_view)
                            .smoothScrollTo(
                                0,
                                requireView().findViewById<LinearLayout>(R.id.ll_bottom_parent).top
                            )
                    } else {
                        requireView().findViewById<NestedScrollView>(R.id.scroll_view)
                            .smoothScrollTo(
                                0,
                                requireView().findViewById<LinearLayout>(R.id.ll_bottom_parent).top +
                                    requireView().findViewById<LinearLayout>(R.id.ll_introduce_parent).height
                            )
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

            })

        requireView().findViewById<ConstraintLayout>(R.id.cl_phone).handleTouchDefault()
        requireView().findViewById<ConstraintLayout>(R.id.cl_location).handleTouchDefault()
        requireView().findViewById<ConstraintLayout>(R.id.cl_exam_time).handleTouchDefault()

        requireView().findViewById<ConstraintLayout>(R.id.cl_phone).setOnClickListener {
            // A null or empty contact phone makes the tap do nothing.
            val phone = mData?.contactPhone
            if (!phone.isNullOrEmpty()) {
                activity?.callPhone(phone)
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_location).setOnClickListener {
            mIsLocationShow = !mIsLocationShow
            refreshLocationView()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_exam_time).setOnClickListener {
            onExamTimeClick()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_project).setOnClickListener {
            mIsProjectShow = !mIsProjectShow
            refreshProjectView()
        }
    }

    // 添加到系统日历
    private fun onExamTimeClick() {
        // Both calendar permissions are asked for together. Permanently denied ones go to a dialog
        // that points to settings, and only a full grant adds the event.
        PermissionX.init(requireActivity())
            .permissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
            .onForwardToSettings { scope, deniedList ->
                val message = "您需要到设置中打开权限"
                scope.showForwardToSettingsDialog(deniedList, message, "确定", "取消")
            }
            .request { allGranted, _, _ ->
                if (allGranted) {
                    val activity = requireActivity()
                    log("onExamTimeClick: ${CalendarUtils.isNoCalendarData(activity, "cc")}", TAG)
                    mData?.let {
                        val time = toLongSafe(it.activityStartTime, 0)
                        // Only a positive start time creates an event; 0, the fallback passed to
                        // toLongSafe, adds nothing and shows no toast.
                        if (time > 0) {
                            CalendarUtils.addCalendarEvent(
                                activity,
                                it.activityName,
                                "地点: ${it.activityAddr}",
                                time,
                                24 * 60
                            )
                            toast(this.activity, "添加成功！")
                        }
                    }
                } else {
                    toast(activity, "请打开日历读写权限")
                }
            }

    }

    /**
     * Rotates the arrow to the open or closed state, then shows or hides ll_location with an
     * animation, based on mIsLocationShow.
     */
    private fun refreshLocationView() {
        PowAnimator.useAt(requireView().findViewById<ImageView>(R.id.iv_arrow))
            .state().to(if (mIsLocationShow) mShowState else mHideState, AnimConfig())
        PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_location))
            .visible().show()

        if (mIsLocationShow) {
            PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_location))
                .visible().show()
        } else {
            PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_location))
                .visible().hide()
        }
    }

    /**
     * Same pattern as refreshLocationView, driven by mIsProjectShow, for ll_project and its arrow.
     */
    private fun refreshProjectView() {
        PowAnimator.useAt(requireView().findViewById<ImageView>(R.id.iv_arrow_project))
            .state().to(if (mIsProjectShow) mShowState else mHideState, AnimConfig())
        PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_project))
            .visible().show()

        if (mIsProjectShow) {
            PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_project))
                .visible().show()
        } else {
            PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_project))
                .visible().hide()
        }
    }

    /**
     * Rebuilds the venue rows from scratch, clearing both the views and mLocationCheckBox first,
     * so a reload does not duplicate rows or stale checkboxes.
     */
    private fun refreshLocationItemView(data: List<String>?) {
        if (data.isNullOrEmpty()) return

        val signUp = mData!!.signUp
        requireView().findViewById<LinearLayout>(R.id.ll_location).removeAllViews()
        mLocationCheckBox.clear()
        data.forEach {
            // indexOf returns the first match, so duplicate entries resolve to the earliest one:
            // for ["A","B","A"] with activityAddr "A", mSelectedPosition becomes 0. Without any
            // match it keeps its previous value.
            val i = data.indexOf(it)
            if (it == mData!!.activityAddr) {
                mSelectedPosition = i
            }
        }

        val status = TimeUtils.getExamStatus(mData!!.enterStartTime, mData!!.enterEndTime)

        data.forEach {
            val item = View.inflate(
                activity,
                R.layout.layout_exam_detail_location_item,
                null
            )
            val tvLocation = item.findViewById<TextView>(R.id.tv_location)
            val checkBox = item.findViewById<CheckBox>(R.id.cb_location)
            tvLocation.text = it

            val from = activity?.intent?.getStringExtra(PARAM_FROM) ?: ""
            val fromMine = from == "mine"
            Log.d(TAG, "refreshLocationItemView: fromMine: $fromMine")
            // A box is enabled only when signUp is 0, enrollment is in progress and the screen was
            // not opened with from set to "mine". Disabled boxes can still be checked from code.
            checkBox.isEnabled = signUp == 0 && status == ExamStatus.IN_PROGRESS && !fromMine

            mLocationCheckBox.add(checkBox)
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // Works because boxes were added to mLocationCheckBox in the same order as
                    // their rows.
                    val index = mLocationCheckBox.indexOf(buttonView)
                    mSelectedPosition = index
                    mAddress = it
                } else {
                    // Re-checking a box the user tries to clear means the list never ends up with
                    // no venue picked.
                    buttonView.isChecked = true
                }
                refreshCheckBox()
            }

            requireView().findViewById<LinearLayout>(R.id.ll_location).addView(item)
        }
        // Checks the box at mSelectedPosition. Its listener fires because the box changes, which
        // sets mAddress to that venue before any tap.
        refreshCheckBox()
    }

    /**
     * Rebuilds the project rows and empties mProject. Boxes for projects already present in
     * wxOrderActivityDetailEntity.project are shown checked, using the same enabled rule as the
     * venues.
     */
    private fun refreshProjectItemView(data: List<String>?) {
        if (data.isNullOrEmpty()) return

        val signUp = mData!!.signUp
        requireView().findViewById<LinearLayout>(R.id.ll_project).removeAllViews()
        mProject.clear()
        val status = TimeUtils.getExamStatus(mData!!.enterStartTime, mData!!.enterEndTime)

        data.forEachIndexed { i, it ->
            val item = View.inflate(
                activity,
                R.layout.layout_exam_detail_project_item,
                null
            )
            val tvContent = item.findViewById<TextView>(com.belnoren.R.id.tv_content)
            val checkBox = item.findViewById<CheckBox>(R.id.checkbox)
            tvContent.text = it

            val from = activity?.intent?.getStringExtra(PARAM_FROM) ?: ""
            val fromMine = from == "mine"
            Log.d(TAG, "refreshLocationItemView: fromMine: $fromMine")
            checkBox.isEnabled = signUp == 0 && status == ExamStatus.IN_PROGRESS && !fromMine
            val project = mData!!.wxOrderActivityDetailEntity?.project
            if (project != null && project.contains(it)) {
                checkBox.isChecked = true
            }

            // The contains checks keep mProject free of duplicates when the same checked state is
            // reported twice.
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked && !mProject.contains(it)) {
                    // With selectCount 2 and two projects held, a third check shows the limit
                    // toast and unchecks the box. That uncheck fires the listener again, but the
                    // project is not in mProject, so nothing is removed.
                    if (mProject.size >= (mData!!.selectCount ?: 1)) {
                        toast(activity, "最多选择${mData!!.selectCount ?: 1}项目")
                        buttonView.isChecked = false
                        return@setOnCheckedChangeListener
                    }
                    mProject.add(it)
                }
                if (!isChecked && mProject.contains(it)) {
                    mProject.remove(it)
                }
            }

            requireView().findViewById<LinearLayout>(R.id.ll_project).addView(item)
        }
    }

    /**
     * Leaves exactly one box checked, the one at mSelectedPosition. If that index is past the end
     * of the list, every box ends up unchecked.
     */
    private fun refreshCheckBox() {
        if (mLocationCheckBox.isNotEmpty()) {
            mLocationCheckBox.forEach {
                val index = mLocationCheckBox.indexOf(it)
                it.isChecked = mSelectedPosition == index
            }
        }
    }

    /**
     * Delivered on the main thread, so requestData can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessEvent(event: PaySuccessEvent) {
        log("onPaySuccessEvent: ", TAG)
        requestData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(event: LoginResultEvent) {
        log("onLoginSuccessEvent: ${event.status}", TAG)
        // Only a successful login reloads; for example, the reload refreshes the description tab
        // and the sign-up state for the new user.
        if (event.status== LoginResultStatus.SUCCESS) {
            requestData()
        }
    }
}
