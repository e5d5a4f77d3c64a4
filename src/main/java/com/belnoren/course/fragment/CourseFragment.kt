/*
 * Shows courses as swipeable pages, one per course type after a leading recommended page, with tab
 * titles taken from the same type list. Types come from the activity-scoped HomeViewModel. Cached
 * types are shown at once, and the network result then replaces them through onSuccess. onSuccess
 * rebuilds the parallel lists mCourseTypeData and mFragments, which the tabs and CoursePageAdapter
 * read by position. Two main-thread event handlers jump to a page picked by type name or by id.
 */
package com.belnoren.course.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.belnoren.R
import com.belnoren.course.event.CourseGroupClickEvent
import com.belnoren.course.event.CourseTypeClickEvent
import com.belnoren.home.bean.CourseTypeBean
import com.belnoren.home.fragment.SearchFragment
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.fragment_course.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CourseFragment : BaseFragment() {
    companion object {
        private const val TAG = "CourseFragment::"
    }

    /**
     * Page fragments in tab order; entry i belongs to mCourseTypeData[i] because onSuccess fills
     * both lists together.
     */
    private val mFragments = ArrayList<BaseFragment>()

    private val mViewModel: HomeViewModel by lazy { ViewModelProvider(activity!!).get(HomeViewModel::class.java) }

    override fun initView() {
        super.initView()
        initListener()
        iv_course_type.handleTouchDefault()
        iv_course_type.setOnClickListener {
            startActivity(CourseTypeFragment()) {
                // Passes the full type list, including the leading entry with id -1.
                it.putParcelableArrayListExtra("data", mCourseTypeData)
            }
        }
    }

    override fun initData() {
        super.initData()
        requestData()
        // Cached types fill the lists before the adapter exists, so the notify in onSuccess is
        // skipped and the new adapter starts with them.
        val data = mViewModel.getCourseTypeCacheData()
        if (data.isNotEmpty()) onSuccess(data)
        vp_course.adapter = CoursePageAdapter(this)
        // Titles are read by position, so mCourseTypeData must stay as long as mFragments.
        TabLayoutMediator(tl_course, vp_course) { tab, position ->
            tab.text = mCourseTypeData[position].name
        }.attach()

    }

    private fun requestData() {
        // Shows the spinner only when no tabs are on screen yet.
        if (mCourseTypeData.isEmpty()) showLoading()
        mViewModel.getCourseType(::onSuccess, ::onError)
    }

    private fun onSuccess(data: List<CourseTypeBean>) {
        log("onSuccess: ${data.size}", TAG)
        showContent()
        mFragments.clear()
        mCourseTypeData.clear()
        // The id -1 entry pairs with the recommended page at index 0, so a server list of 3 types
        // yields 4 tabs.
        mCourseTypeData.add(CourseTypeBean(-1, "推荐"))
        mCourseTypeData.addAll(data)
        mFragments.add(CourseRecommendItemFragment())
        data.forEach {
            mFragments.add(CourseItemFragment.newInstance(it.id.toString()))
        }
        vp_course.adapter?.notifyDataSetChanged()
        // Waits 50 ms for the tabs to lay out, then shows the type button only if the tab strip
        // can still scroll right.
        vp_course.postDelayed({
            if (tl_course.canScrollHorizontally(1)) {
                iv_course_type.visibility = View.VISIBLE
            }

        }, 50)
    }

    private fun onError() {
        log("onError: ", TAG)
        // The full error page appears only when there are no tabs; otherwise the old tabs stay and
        // a toast reports the failure.
        if (mCourseTypeData.isEmpty()) {
            showError()
        } else {
            activity.toast("获取失败")
        }
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    private fun initListener() {
        cl_course_search.setOnClickListener {
            activity?.startActivity(SearchFragment())
        }
    }

    private val mCourseTypeData = ArrayList<CourseTypeBean>()
    override fun needRegisterEvent(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecommendTypeClickEvent(event: CourseGroupClickEvent) {
        log("onRecommendTypeClickEvent: ${event.type}", TAG)
        if (event.type.isNullOrEmpty()) return
        // Matches by name, and the return leaves the whole handler at the first match, so a later
        // type with the same name is never chosen.
        mCourseTypeData.forEach {
            val index = mCourseTypeData.indexOf(it)
            if (it.name == event.type) {
                log("onRecommendTypeClickEvent: index: $index", TAG)
                vp_course.setCurrentItem(index, true)
                return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCourseTypeClickEvent(event: CourseTypeClickEvent) {
        log("onRecommendTypeClickEvent: ${event.data}", TAG)
        var index = -1
        // There is no early exit, so with repeated ids the last match wins; if nothing matches,
        // index stays -1 and the page does not move.
        mCourseTypeData.forEachIndexed { findIndex, it ->
            if (it.id == event.data.id) {
                index = findIndex
            }
        }
        log("onRecommendTypeClickEvent: index: $index", TAG)
        // The switch runs 500 ms later, and vp_course is null-checked again because the view may
        // be gone by then.
        vp_course?.postDelayed(
            {
                if (index >= 0) {
                    vp_course?.setCurrentItem(index, true)
                }
            }, 500
        )
    }

    inner class CoursePageAdapter(fragment: Fragment) :
        FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            return mFragments.size
        }

        override fun createFragment(position: Int): Fragment {
            // Hands back the instance stored in mFragments instead of building a new one.
            return this@CourseFragment.mFragments[position]
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course
    }
}
