/*
 * Shows the study screen: two child pages of free and paid courses in a ViewPager2 with matching
 * tabs, plus sign-in and study-time totals above them. Each time the screen resumes, or is shown
 * again after being hidden, requestData reloads the child lists that already have views and asks
 * the shared HomeViewModel for totals. The success callback writes those totals into the layout.
 * The status bar turns light while the screen is visible and dark while it is hidden.
 */
package com.belnoren.study.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.belnoren.R
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class StudyFragment : BaseFragment() {

    private val mViewModel by lazy {
        // The ViewModel is scoped to the host activity, so it is shared with other fragments
        // there; it is first created in requestData, so the fragment must be attached by then.
        ViewModelProvider(activity!!)[HomeViewModel::class.java]
    }
    /**
     * The list order sets each page's position: index 0 is the free page and index 1 the paid
     * page, matching the tab labels and the adapter.
     */
    private val mFragments = mutableListOf<BaseFragment>()

    companion object {
        private const val TAG = "StudyFragment::"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_study
    }

    override fun initView() {
        super.initView()
        // The list must be filled before the adapter is set, since getItemCount reads its size.
        mFragments.add(StudyFreeFragment())
        mFragments.add(StudyPaidFragment())
        requireView().findViewById<ViewPager2>(R.id.vp_study).adapter = StudyPageAdapter(this)
        // Position 1 gets the paid-course label and every other position gets the free-course
        // label.
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tl_study),
            requireView().findViewById<ViewPager2>(R.id.vp_study)
        ) { tab, position ->
            if (position == 1) tab.text = "付费课"
            else tab.text = "免费课"
        }.attach()
    }

    override fun onResume() {
        super.onResume()
        requestData()
    }

    private fun requestData() {
        // The free and paid lists load again with the totals (a load made logged out has failed).
        mFragments.filter { it.view != null }.forEach { (it as StudyFreeFragment).reload() }
        mViewModel.getStudyInfo({
            requireView().findViewById<TextView>(R.id.tv_total_sign).text = it.signCount?.toString() ?: "0"
            requireView().findViewById<TextView>(R.id.tv_today_study).text = getTime(it.todayTime)[0]
            requireView().findViewById<TextView>(R.id.tv_today_study_unit).text = getTime(it.todayTime)[1]
            requireView().findViewById<TextView>(R.id.tv_total_study).text = getTime(it.totalTime)[0]
            requireView().findViewById<TextView>(R.id.tv_total_study_unit).text = getTime(it.totalTime)[1]
        }, {
            // Errors are ignored
        })
    }

    // Splits a duration in seconds into a display value and its unit
    private fun getTime(time: Long?): Array<String> {
        if (time == null) return arrayOf("0", "s")
        // For example, 45 gives "45" and "s", 60 stays in seconds, 125 gives "2" and "min" through
        // integer division, and 7300 gives "2" and "h".
        return if (time <= 60L) {
            arrayOf(time.toString(), "s")
        } else if (time <= 3600L) {
            arrayOf((time/60).toString(), "min")
        } else {
            arrayOf((time/3600).toString(), "h")
        }
    }

    /**
     * Showing a fragment again with a hide/show transaction does not call onResume, so the refresh
     * is repeated here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            setDarkStatusBar()
        } else {
            setLightStatusBar()
            requestData()
        }
    }

    inner class StudyPageAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        override fun getItemCount(): Int = mFragments.size

        override fun createFragment(position: Int): Fragment {
            // The adapter returns the instances kept in mFragments instead of creating new ones.
            return mFragments[position]
        }
    }


}
