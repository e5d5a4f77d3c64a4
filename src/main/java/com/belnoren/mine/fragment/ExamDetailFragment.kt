/*
 * Shows one exam activity's details and lets the user sign up for it. The activity id comes from
 * the host activity's intent, and HomeViewModel loads the detail into mData. onSuccess then fills
 * the page and rebuilds three single-choice rows of check boxes: location, level and project. Each
 * row keeps a selected position and value in fields, and refreshCheckBox redraws all three rows
 * from those positions. Sign-up runs from onCommitClick to a self-or-other dialog, then the
 * confirm dialog, then startCommit, which either opens payment or places a free order. A
 * successful payment, a free order or a login reloads the detail.
 */
package com.belnoren.mine.fragment

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
 * Fragment for the exam detail screen. It reads its extras from the hosting activity's intent, not
 * from fragment arguments, so callers must put PARAM_ID and PARAM_FROM on the launching Intent.
 */
class ExamDetailFragment: BaseFragment() {

    companion object {
        /**
         * Required extra: initView closes the page when it is missing or empty.
         */
        const val PARAM_ID = "id" // 活动ID
        /**
         * Optional extra; when it equals "mine", every option check box is built disabled, so the
         * page can only be viewed.
         */
        const val PARAM_FROM = "from" // 来源
        private const val TAG = "ExamDetailFragment::"
    }

    /**
     * Scoped to the activity, so the detail and order calls share this view model with other
     * fragments of the same activity.
     */
    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
    }

    /**
     * Supplies mUserBean, which showConfirmDialog reads with !!, so the user bean must already be
     * loaded before sign-up is confirmed.
     */
    private val mUserViewModel: UserViewModel by lazy {
        ViewModelProvider(requireActivity()).get(UserViewModel::class.java)
    }

    /**
     * Null until the first successful load; the click handlers return early while it is null.
     */
    private var mData: ActivityDetailBean? = null // 详情数据

    private var mId = "" // 活动ID

    override fun getLayoutId(): Int = R.layout.fragment_exam_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar() // 初始化亮色状态栏
    }

    /**
     * Startup order: the id is read first, listeners are attached, the load starts, and the three
     * fold sections are drawn in their initial states (location open, level and project closed)
     * before any data arrives.
     */
    override fun initView() {
        super.initView()
        // 获取活动ID
        mId = activity?.intent?.getStringExtra(PARAM_ID) ?: ""
        // finish() alone does not stop this method, so the return is needed to skip the view setup
        // and the request for an empty id.
        if (mId.isEmpty()) { // 如果没有活动ID，则直接关闭页面
            finish()
            return
        }
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setTitle("考试详情")
        initListener()
        requestData()
        // Draws the fold states from the flags as they stand, so the arrows and rows match the
        // flags before the user taps a header.
        refreshLocationView()
        refreshExamView()
        refreshProjectView()
        refreshDescription()
    }

    override fun initData() {
        super.initData()
    }

    /**
     * Adds the description tab and shows the description block only for a logged-in user. It is
     * called only from initView, so a later login does not add the tab on this screen.
     */
    private fun refreshDescription() {
        // 如果登陆还是没有显示，则要添加说明
        if (UserManager.instance.hasLogin()) {
            // The tab-count check stops a second description tab from being added, since the
            // layout is expected to start with a single tab.
            if (requireView().findViewById<TabLayout>(R.id.tl_exam_detail).tabCount <= 1) {
                val tab = requireView().findViewById<TabLayout>(R.id.tl_exam_detail).newTab()
                tab.text = "说明"
                requireView().findViewById<TabLayout>(R.id.tl_exam_detail).addTab(tab)
            }
            requireView().findViewById<LinearLayout>(R.id.ll_desc_paret).visibility = View.VISIBLE
        }
    }

    // 请求数据
    private fun requestData() {
        log("requestData: $mId", TAG)
        // Every request shows the loading state first; onSuccess or onError then replaces it with
        // content or the error view.
        showLoading()
        mViewModel.getActivityDetailData(mId, ::onSuccess, ::onError)
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    /**
     * Fills every field from one detail bean. It runs again after each reload, so each part it
     * sets must be safe to repeat. The option rows clear their old views for this reason.
     */
    private fun onSuccess(data: ActivityDetailBean) {
        mData = data
        requireView().findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
        showContent()
        log("onSuccess: ", TAG)
        requireView().findViewById<TextView>(R.id.tv_exam_detail_title).text = data.activityName
        // A null orderCount shows as 0, giving "0 人报名".
        requireView().findViewById<TextView>(R.id.tv_exam_detail_number).text = "${data.orderCount ?: 0} 人报名"
        requireView().findViewById<TextView>(R.id.tv_phone2).text = "${data.contactName} / ${data.contactPhone}"
        requireView().findViewById<TextView>(R.id.tv_time3).text = TimeUtils.getExamShowTime(data.enterStartTime, data.enterEndTime)
        requireView().findViewById<TextView>(R.id.tv_time6).text = TimeUtils.getExamShowTime(data.activityStartTime, data.activityEndTime)
        requireView().findViewById<TextView>(R.id.tv_time5).text = "考试时间："
        requireView().findViewById<TextView>(R.id.tv_introduce_title).text = "考试简介："
        requireView().findViewById<TextView>(R.id.tv_desc_title).text = "考试说明："
        requireView().findViewById<PublicWebView>(R.id.wv_introduce)?.loadData(data.introduction)
        // An empty or null activityMsg shows the fallback text, so the !! only runs when the
        // message has content.
        requireView().findViewById<TextView>(R.id.tv_desc).text = if (data.activityMsg.isNullOrEmpty()) "暂无" else data.activityMsg!!
        Glide.with(this).load(data.activityCover)
            .placeholder(R.drawable.shape_public_place_holder_bg)
            .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
            .into(requireView().findViewById<ImageView>(R.id.iv_exam_detail_icon))
        // The option rows read mData inside, so mData must be assigned above before these calls
        // run.
        refreshLocationItemView(data.detailAddr)
        refreshExamItemView(data.wxTestDetailVO?.levels)
        refreshProjectItemView(data.wxTestDetailVO?.project)
        refreshButtonStatus(data)
        refreshBanner()
        // isLeve == 1 selects the level wording for both the title and the row label. Any other
        // value, null included, selects the grade wording, and that replaces the title set in
        // initView.
        val isLevel = data.wxTestDetailVO?.isLeve == 1
        if (isLevel) {
            requireView().findViewById<PublicTitleBar>(R.id.title_bar).setTitle("考级详情")
            requireView().findViewById<TextView>(R.id.tv_test1).text = "考级："
        } else {
            requireView().findViewById<PublicTitleBar>(R.id.title_bar).setTitle("考段详情")
            requireView().findViewById<TextView>(R.id.tv_test1).text = "考段："
        }
    }

    /**
     * 刷新banner
     */
    private fun refreshBanner() {
        // Nothing is changed when coverPics is null or empty, so the banner keeps whatever pages
        // it already had.
        val list = mData?.coverPics
        if (!list.isNullOrEmpty()) {
            // Each cover picture string is wrapped in a BannerData, and updateUI later loads that
            // item's url into the page's image view.
            val bannerList = list.map { BannerData("", it, 0) }.toList()
            requireView().findViewById<CustomBanner>(R.id.banner).setPages(object : CustomBanner.ViewCreator<BannerData> {
                override fun createView(context: Context, position: Int): View = LayoutInflater.from(context).inflate(R.layout.layout_banner_item, null)

                override fun updateUI(context: Context, view: View, position: Int, data: BannerData) {
                    val imageView = view.findViewById<ImageView>(R.id.iv_banner)
                    Glide.with(context)
                        .load(data.url)
                        .into(imageView)
                }

            }, bannerList)
            // Turning starts with 10 * 1000 = 10000 as the interval, and only after the pages are
            // set.
            requireView().findViewById<CustomBanner>(R.id.banner).startTurning(10 * 1000)
        }
    }

    /**
     * 刷新按钮状态
     */
    private fun refreshButtonStatus(data: ActivityDetailBean) {
        // The status depends only on the registration window (enterStartTime to enterEndTime), not
        // on the exam's own times. The badge colours and the bottom button both follow this
        // status.
        val examStatus = TimeUtils.getExamStatus(data.enterStartTime, data.enterEndTime)
        requireView().findViewById<TextView>(R.id.tv_exam_detail_state).setBackgroundResource(CommonUtils.getExamDetailStatusBg(examStatus))
        requireView().findViewById<TextView>(R.id.tv_exam_detail_state).setTextColor(CommonUtils.getExamDetailStatusTextColor(examStatus))
        when (examStatus) {
            ExamStatus.NOT_START -> {
                requireView().findViewById<TextView>(R.id.tv_commit_now).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_commit_now).setBackgroundResource(R.drawable.shape_button_gray_bg)
                requireView().findViewById<TextView>(R.id.tv_commit_now).text = "报名未开始"
                requireView().findViewById<TextView>(R.id.tv_exam_detail_state).text = "即将开始"
                requireView().findViewById<TextView>(R.id.tv_bottom_time).visibility = View.VISIBLE
                // A missing or unparsable start time falls back to 0 through toLongSafe, which
                // formats as the epoch rather than failing.
                val text = TimeUtils.getDefaultFormat().format(Date(toLongSafe(data.enterStartTime, 0L)))
                requireView().findViewById<TextView>(R.id.tv_bottom_time).text = "$text 开始报名"
                requireView().findViewById<TextView>(R.id.tv_bottom_time).setTextColor(ResUtils.getColor(R.color.public_primary_color))
            }
            ExamStatus.IN_PROGRESS -> {
                log("refreshButtonStatus: orderStatus: ${data.orderStatus}", TAG)
                // orderStatus 2 is shown as already registered with the button disabled. Any other
                // value keeps the button active inside the registration window.
                if (data.orderStatus == 2) {
                    requireView().findViewById<TextView>(R.id.tv_commit_now).isEnabled = false
                    requireView().findViewById<TextView>(R.id.tv_commit_now).setBackgroundResource(R.drawable.shape_button_gray_bg)
                    requireView().findViewById<TextView>(R.id.tv_commit_now).text = "已报名"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_commit_now).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tv_commit_now).setBackgroundResource(R.drawable.shape_button_green_bg)
                    // The click listener is attached only in this branch, so the button responds
                    // only while registration is open and no order with status 2 exists.
                    handleTouchDefault(requireView().findViewById<TextView>(R.id.tv_commit_now))
                    requireView().findViewById<TextView>(R.id.tv_commit_now).text = "立即报名"
                    requireView().findViewById<TextView>(R.id.tv_commit_now).setOnClickListener {
                        onCommitClick()
                    }
                }
                requireView().findViewById<TextView>(R.id.tv_exam_detail_state).text = "进行中"
                requireView().findViewById<TextView>(R.id.tv_bottom_time).visibility = View.VISIBLE
                val text = TimeUtils.getDefaultFormat().format(Date(toLongSafe(data.enterEndTime, 0L)))
                requireView().findViewById<TextView>(R.id.tv_bottom_time).text = "$text 报名截止"
                requireView().findViewById<TextView>(R.id.tv_bottom_time).setTextColor(ResUtils.getColor(R.color.public_sub_text_color))
            }
            // After registration ends, the bottom time line is hidden, not merely left unset.
            ExamStatus.OVER -> {
                requireView().findViewById<TextView>(R.id.tv_commit_now).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_commit_now).setBackgroundResource(R.drawable.shape_button_gray_bg)
                requireView().findViewById<TextView>(R.id.tv_commit_now).text = "报名已结束"
                requireView().findViewById<TextView>(R.id.tv_exam_detail_state).text = "已结束"
                requireView().findViewById<TextView>(R.id.tv_bottom_time).visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * Sign-up checks, in order: login through UserManager (which may open login and returns
     * false), then loaded data, then a chosen level or grade, then a chosen project. The first
     * failing check stops the flow.
     */
    private fun onCommitClick() {
        // 先校验登陆
        if (!UserManager.instance.checkLogin(requireActivity()))
            return
        if (mData == null) return
        // mExamValue and mProjectValue are set only in the check-box listeners. A row preselected
        // from an earlier order but never tapped still counts as unchosen here.
        if (mExamValue.isEmpty()) {
            val isLevel = mData!!.wxTestDetailVO?.isLeve == 1
            toast(activity, "请选择${if (isLevel) "考级" else "考段"}")
            return
        }
        if (mProjectValue.isEmpty()) {
            toast(activity, "请选择项目")
            return
        }
        Log.d(TAG, "onCommitClick: mExamValue: $mExamValue, mProjectValue: $mProjectValue")
        // The positive button means "self" and the negative means "other". The choice becomes
        // mIsMine through showConfirmDialog.
        AlertDialog.Builder(requireActivity())
            .setMessage("自己/他人报名？")
            .setPositiveButton("自己") { _, _ ->
                showConfirmDialog(true)
            }
            .setNegativeButton("他人") { _, _ ->
                showConfirmDialog(false)
            }
            .create().show()
    }

    /**
     * Values that startCommit sends: mIsMine is "1" for self and "0" for other, and mName and
     * mIdCard come from the confirm dialog.
     */
    private var mIsMine = "1"
    private var mName = ""
    private var mIdCard = ""

    /**
     * Opens the confirmation dialog with the user, activity name, exam time, note, chosen address
     * and self flag. Only the second callback moves on, storing the entered name and id card
     * before calling startCommit.
     */
    private fun showConfirmDialog(isMine: Boolean) {
        mIsMine = if (isMine) "1" else "0"
        // The mUserBean value and mData are dereferenced with !! here. onCommitClick has already
        // checked mData, but the user bean must be present.
        AlertDialogFactory.createSignUpConfirmDialog(
            requireActivity(),
            mUserViewModel.mUserBean.value!!,
            mData!!.activityName,
            TimeUtils.getExamShowTime(mData!!.activityStartTime, mData!!.activityEndTime),
            mData!!.noteMsg,
            mAddress,
            isMine,
            {},
            { name, idCard ->
                mName = name
                mIdCard = idCard
                startCommit()
            }
        )
    }

    /**
     * Both branches send the same order fields with type "3": the same address, a one-element
     * project list, name, id card, level value and self flag.
     */
    private fun startCommit() {
        if (mData == null) return
        // Any isFree value other than 1, null included, goes to the payment screen. The detail
        // then reloads through onPaySuccessEvent instead of a callback here.
        if (mData!!.isFree != 1) { // 不是免费活动
            PayFragment.startActivity(
                requireActivity(),
                mData!!.id ?: "",
                "3",
                mData!!.activityName ?: "",
                mData!!.activityCover ?: "",
                mData!!.enterStartTime ?: "",
                mData!!.enterEndTime ?: "",
                mData!!.enterPrice.toString(),
                mAddress,
                arrayListOf(mProjectValue),
                mName,
                mIdCard,
                mExamValue,
                mIsMine
            )
            return
        }
        // Free activities place the order directly through getOrderInfo. The true flag is passed
        // to that method as given.
        mViewModel.getOrderInfo(
            CourseRequestBean(
                "3",
                mData!!.id ?: "",
                mAddress,
                arrayListOf(mProjectValue),
                mName,
                mIdCard,
                mExamValue,
                mIsMine
            ),
            true,
            {
                toast(activity, "购买成功")
                // Reloading after success refreshes orderStatus and signUp, which drive the button
                // text and whether the check boxes are enabled.
                requestData()
            },
            {
                // An empty or null error message falls back to the generic network error string.
                toastBig(activity, if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
            }
        )
    }

    /**
     * Hides the content block as well as showing the error, so stale details are not left visible;
     * onRetryClick then repeats requestData.
     */
    private fun onError() {
        requireView().findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
        showError()
        log("onError: ", TAG)
    }

    /**
     * Fold flag for the location row, toggled by tapping cl_location. It starts true, so the
     * locations start expanded.
     */
    private var mIsLocationShow = true // 是否显示
    /**
     * Index of the checked location box. It starts at 0, so the first location shows checked
     * unless activityAddr matches another entry.
     */
    private var mSelectedPosition = 0

    /**
     * Builds the share link by appending mData.id to a fixed page path and passes an empty second
     * text to the share sheet. It does nothing before data has loaded.
     */
    private fun onShareClick() {
        if (mData == null) return
        val url = "http://www.exam-share.example/#/activity/exam/${mData!!.id}"
        AlertDialogFactory.createShareBottomSheetDialog(
            requireActivity(),
            mData!!.activityName ?: "",
            "",
            url
        )
    }

    /**
     * Wires the title bar, the tabs, the phone row and the three fold headers. It must run after
     * the view exists, since every lookup goes through requireView().
     */
    private fun initListener() {
        requireView().findViewById<PublicTitleBar>(R.id.title_bar)
            .setBackOnClickListener { finish() }

        requireView().findViewById<PublicTitleBar>(R.id.title_bar)
            .setRightClickListener { onShareClick() }

        // A TabItem's id is not carried over to its tab, so the first tab gets ti1 here.
        requireView().findViewById<TabLayout>(R.id.tl_exam_detail).getTabAt(0)?.id = R.id.ti1
        requireView().findViewById<TabLayout>(R.id.tl_exam_detail)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The first tab scrolls to the top of ll_bottom_parent. Any other tab scrolls
                    // further by the height of ll_introduce_parent: with a top of 800 and an intro
                    // height of 1200, the target is 2000.
                    if (tab?.id == R.id.ti1) {
                        // 滑动到tab的位置
                        requireView().findViewById<NestedScrollView>(R.id.scroll_view)
                            .smoothScrollTo(0, requireView().findViewById<LinearLayout>(R.id.ll_bottom_parent).top)
                    } else {
                        // 滑到简介的bottom
                        requireView().findViewById<NestedScrollView>(R.id.scroll_view)
                            .smoothScrollTo(0, requireView().findViewById<LinearLayout>(R.id.ll_bottom_parent).top + requireView().findViewById<LinearLayout>(R.id.ll_introduce_parent).height)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

            })

        // Calls only when a contact phone has loaded and is non-empty and the fragment is still
        // attached to an activity.
        handleTouchDefault(requireView().findViewById<ConstraintLayout>(R.id.cl_phone))
        requireView().findViewById<ConstraintLayout>(R.id.cl_phone).setOnClickListener {
            val phone = mData?.contactPhone
            if (!phone.isNullOrEmpty()) {
                activity?.let {
                    callPhone(it, phone)
                }
            }
        }

        handleTouchDefault(requireView().findViewById<ConstraintLayout>(R.id.cl_location))

        // Each tap flips the flag and redraws, so the arrow and the row always follow
        // mIsLocationShow.
        requireView().findViewById<ConstraintLayout>(R.id.cl_location)
            .setOnClickListener {
                mIsLocationShow = !mIsLocationShow
                refreshLocationView()
            }

        handleTouchDefault(requireView().findViewById<ConstraintLayout>(R.id.cl_test))

        handleTouchDefault(requireView().findViewById<ConstraintLayout>(R.id.cl_project))

        handleTouchDefault(requireView().findViewById<ConstraintLayout>(R.id.cl_exam_time))

        requireView().findViewById<ConstraintLayout>(R.id.cl_test).setOnClickListener {
            mExamIsShow = !mExamIsShow
            refreshExamView()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_project).setOnClickListener {
            mProjectIsShow = !mProjectIsShow
            refreshProjectView()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_exam_time).setOnClickListener {
            onExamTimeClick()
        }
    }

    private fun onExamTimeClick() {
        // Asks for both calendar permissions together. Permissions denied for good lead to the
        // settings dialog, and the callback runs only with allGranted true when both are given.
        PermissionX.init(requireActivity())
            .permissions(
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            )
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "您需要到设置中打开权限",
                    "确定",
                    "取消"
                )
            }.request { allGranted, _, _ ->
                if (allGranted) {
                    // The isNoCalendarData result is only logged; it does not affect whether the
                    // event is added.
                    log("onExamTimeClick: ${CalendarUtils.isNoCalendarData(requireActivity(), "cc")}", TAG)
                    if (mData != null) {
                        val startTime = toLongSafe(mData!!.activityStartTime, 0L)
                        // A missing or unparsable start time gives 0, so no event is added and no
                        // toast is shown in that case.
                        if (startTime > 0L) {
                            // Adds an event titled with the activity name and its address,
                            // starting at startTime, with 24 * 60 = 1440 passed as the last
                            // argument.
                            CalendarUtils.addCalendarEvent(
                                requireActivity(),
                                mData!!.activityName,
                                "地点: ${mData!!.activityAddr}",
                                startTime,
                                24 * 60
                            )
                            toast(activity, "添加成功！")
                        }
                    }
                } else {
                    toast(activity, "请打开日历读写权限")
                }
            }
    }

    /**
     * Fold flags for the level and project rows; both start false, so those rows start collapsed.
     */
    private var mExamIsShow = false // 是否显示
    private var mProjectIsShow = false // 是否显示

    /**
     * Both states are shared by the three header arrows: rotation 0 for an open row and 180 for a
     * closed one.
     */
    private val mShowState = AnimState("show").add(ViewProperty.ROTATION, 0f)
    private val mHideState = AnimState("hide").add(ViewProperty.ROTATION, 180f)

    /**
     * Animates the arrow to the state for mIsLocationShow, then shows or hides ll_location to
     * match. refreshExamView and refreshProjectView repeat this pattern for their own arrow, row
     * and flag.
     */
    private fun refreshLocationView() {
        PowAnimator.useAt(requireView().findViewById<ImageView>(R.id.iv_arrow))
            .state()
            .to(if (mIsLocationShow) mShowState else mHideState, AnimConfig())
        PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_location)).visible().show()
        if (mIsLocationShow) {
            PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_location)).visible().show()
        } else {
            PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_location)).visible().hide()
        }
    }

    private fun refreshExamView() {
        PowAnimator.useAt(requireView().findViewById<ImageView>(R.id.iv_arrow_test))
            .state()
            .to(if (mExamIsShow) mShowState else mHideState, AnimConfig())

        PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_test)).visible().show()
        if (mExamIsShow) {
            PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_test)).visible().show()
        } else {
            PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_test)).visible().hide()
        }
    }

    private fun refreshProjectView() {
        PowAnimator.useAt(requireView().findViewById<ImageView>(R.id.iv_arrow_project))
            .state()
            .to(if (mProjectIsShow) mShowState else mHideState, AnimConfig())

        PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_project)).visible().show()
        if (mProjectIsShow) {
            PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_project)).visible().show()
        } else {
            PowAnimator.useAt(requireView().findViewById<LinearLayout>(R.id.ll_project)).visible().hide()
        }
    }

    private val mLocationCheckBox = arrayListOf<CheckBox>()
    private var mAddress = ""
    /**
     * Builds one row per location with a check box, and returns without touching the old rows when
     * the list is null or empty.
     */
    private fun refreshLocationItemView(data: List<String>?) {
        if (data.isNullOrEmpty()) return
        val signUp = mData!!.signUp
        requireView().findViewById<LinearLayout>(R.id.ll_location).removeAllViews()
        mLocationCheckBox.clear()
        // 获取活动地点的位置
        data.forEach {
            // indexOf gives the first index of the value. For ["A", "B", "C"] with activityAddr
            // "B", mSelectedPosition becomes 1. With no match, the previous value stays (0 on the
            // first load).
            val position = data.indexOf(it)
            if (it == mData!!.activityAddr) {
                mSelectedPosition = position
            }
        }
        val status = TimeUtils.getExamStatus(mData!!.enterStartTime, mData!!.enterEndTime)
        data.forEach {
            val view = View.inflate(activity, R.layout.layout_exam_detail_location_item, null)

            val textView = view.findViewById<TextView>(R.id.tv_location)
            val checkBox = view.findViewById<CheckBox>(R.id.cb_location)
            textView.text = it
            // The extra is read once per row, but it is the same for every row, so all boxes share
            // one enabled state.
            val from = activity?.intent?.getStringExtra(PARAM_FROM) ?: ""
            val fromMine = from == "mine"
            Log.d(TAG, "refreshLocationItemView: fromMine: $fromMine")
            // A box can be changed only while signUp is 0, registration is open and the page was
            // not opened from "mine".
            checkBox.isEnabled = signUp == 0 && status == ExamStatus.IN_PROGRESS && !fromMine
            mLocationCheckBox.add(checkBox)
            // This handles both user taps and the programmatic changes that refreshCheckBox makes.
            // Setting isChecked on a box can therefore run this listener.
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // The position is the box's index in mLocationCheckBox. It matches the row order in
                    // ll_location because the same loop fills both.
                    mSelectedPosition = mLocationCheckBox.indexOf(buttonView)
                    mAddress = it
                } else {
                    // An uncheck event is answered by setting the box checked again, so a tap on
                    // the checked box does not leave it cleared.
                    buttonView.isChecked = true
                }
                refreshCheckBox()
            }
            requireView().findViewById<LinearLayout>(R.id.ll_location).addView(view)
        }
        refreshCheckBox()
    }

    private var mExamSelectedPosition = -1
    private val mExamCheckBox = arrayListOf<CheckBox>()
    private var mExamValue = ""
    /**
     * Same build as the location row, for levels, using ll_test, mExamCheckBox and mExamValue. The
     * preselection comes from the level of the existing order, and -1 leaves every box unchecked.
     */
    private fun refreshExamItemView(data: List<String>?) {
        if (data.isNullOrEmpty()) return
        val signUp = mData!!.signUp
        requireView().findViewById<LinearLayout>(R.id.ll_test).removeAllViews()
        mExamCheckBox.clear()
        // 获取订单中所选等级的位置
        data.forEach {
            val position = data.indexOf(it)
            // With no existing order, the safe call gives null, so no entry matches and the
            // earlier position is kept.
            if (it == mData!!.wxOrderTestDetailEntity?.level) {
                mExamSelectedPosition = position
            }
        }
        val status = TimeUtils.getExamStatus(mData!!.enterStartTime, mData!!.enterEndTime)
        data.forEach {
            val view = View.inflate(activity, R.layout.layout_exam_detail_project_item, null)

            val textView = view.findViewById<TextView>(com.belnoren.R.id.tv_content)
            val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
            textView.text = it

            val from = activity?.intent?.getStringExtra(PARAM_FROM) ?: ""
            val fromMine = from == "mine"
            Log.d(TAG, "refreshExamItemView: fromMine: $fromMine")

            checkBox.isEnabled = signUp == 0 && status == ExamStatus.IN_PROGRESS && !fromMine
            mExamCheckBox.add(checkBox)
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    mExamSelectedPosition = mExamCheckBox.indexOf(buttonView)
                    mExamValue = it
                } else {
                    buttonView.isChecked = true
                }
                refreshCheckBox()
            }
            requireView().findViewById<LinearLayout>(R.id.ll_test).addView(view)
        }
        refreshCheckBox()
    }

    private var mProjectSelectedPosition = -1
    private val mProjectCheckBox = arrayListOf<CheckBox>()
    private var mProjectValue = ""
    /**
     * Same build again for projects, using ll_project, mProjectCheckBox and mProjectValue. The
     * preselection comes from the project of the existing order.
     */
    private fun refreshProjectItemView(data: List<String>?) {
        if (data.isNullOrEmpty()) return
        val signUp = mData!!.signUp
        requireView().findViewById<LinearLayout>(R.id.ll_project).removeAllViews()
        mProjectCheckBox.clear()
        // 获取订单中所选项目的位置
        data.forEach {
            val position = data.indexOf(it)
            // For ["X", "Y"] with an order project of "Y", mProjectSelectedPosition becomes 1.
            // With no order it stays at -1 on the first load.
            if (it == mData!!.wxOrderTestDetailEntity?.project) {
                mProjectSelectedPosition = position
            }
        }
        val status = TimeUtils.getExamStatus(mData!!.enterStartTime, mData!!.enterEndTime)
        data.forEach {
            val view = View.inflate(activity, R.layout.layout_exam_detail_project_item, null)

            val textView = view.findViewById<TextView>(com.belnoren.R.id.tv_content)
            val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
            textView.text = it
            val from = activity?.intent?.getStringExtra(PARAM_FROM) ?: ""
            val fromMine = from == "mine"
            Log.d(TAG, "refreshProjectItemView: fromMine: $fromMine")
            checkBox.isEnabled = signUp == 0 && status == ExamStatus.IN_PROGRESS && !fromMine
            mProjectCheckBox.add(checkBox)
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    mProjectSelectedPosition = mProjectCheckBox.indexOf(buttonView)
                    mProjectValue = it
                } else {
                    buttonView.isChecked = true
                }
                refreshCheckBox()
            }
            requireView().findViewById<LinearLayout>(R.id.ll_project).addView(view)
        }
        refreshCheckBox()
    }

    /**
     * Redraws all three rows at once, checking exactly the box whose list index equals that row's
     * stored position. A position of -1, or one past the end, leaves that row with nothing
     * checked.
     */
    private fun refreshCheckBox() {
        if (mLocationCheckBox.isNotEmpty()) {
            mLocationCheckBox.forEach {
                val position = mLocationCheckBox.indexOf(it)
                it.isChecked = mSelectedPosition == position
            }
        }
        if (mExamCheckBox.isNotEmpty()) {
            mExamCheckBox.forEach {
                val position = mExamCheckBox.indexOf(it)
                it.isChecked = mExamSelectedPosition == position
            }
        }
        if (mProjectCheckBox.isNotEmpty()) {
            mProjectCheckBox.forEach {
                val position = mProjectCheckBox.indexOf(it)
                it.isChecked = mProjectSelectedPosition == position
            }
        }
    }

    /**
     * Runs on the main thread, so requestData can touch views directly. It reloads after a payment
     * so the order state and button update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessEvent(paySuccessEvent: PaySuccessEvent) {
        log("onPaySuccessEvent: ", TAG)
        requestData()
    }

    /**
     * Only a SUCCESS login result reloads. Other statuses are just logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(loginResultEvent: LoginResultEvent) {
        log("onLoginSuccessEvent: ${loginResultEvent.status}", TAG)
        if (loginResultEvent.status == LoginResultStatus.SUCCESS) {
            requestData()
        }
    }

    override fun needRegisterEvent(): Boolean {
        return true
    }

}
