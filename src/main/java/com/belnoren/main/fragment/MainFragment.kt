/*
 * Hosts the four main tabs as child fragments in one container. A tap on a tab's text calls
 * switchTab with that tab's index. switchTab looks each tab up by its tag, adds the chosen tab the
 * first time, shows it later, and hides any other visible tab, all in one transaction. It then
 * marks the chosen text as selected and colours it.
 */
package com.belnoren.main.fragment

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belnoren.R
import com.belnoren.course.fragment.CourseFragment
import com.belnoren.home.fragment.HomeFragment
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.middle.utils.ResUtils
import com.belnoren.mine.fragment.MineFragment
import com.belnoren.study.fragment.StudyFragment

/**
 * The main screen: the four tabs (home, course, study, mine) over a bar of four texts. A tab is
 * added on its first selection and then shown / hidden, so each tab's onHiddenChanged runs.
 */
class MainFragment : BaseFragment() {

    companion object {
        private const val TAG = "MainFragment::"
        /**
         * The order must match newTab: the index of an id here is the index newTab builds and the
         * index used in the tag.
         */
        private val TAB_IDS = intArrayOf(R.id.tv_tab_home, R.id.tv_tab_course, R.id.tv_tab_study, R.id.tv_tab_mine)
    }

    /**
     * Starts at -1 so that the first switchTab(0) from initView is not skipped as a repeat.
     */
    private var mCurrentIndex = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun initView() {
        super.initView()
        TAB_IDS.forEachIndexed { index, id ->
            requireView().findViewById<TextView>(id).setOnClickListener { switchTab(index) }
        }
        switchTab(0)
    }

    /**
     * A stable tag per index. After the child fragments are restored, findFragmentByTag finds the
     * existing tab instead of adding a second one.
     */
    private fun tabTag(index: Int) = "main_tab_$index"

    /**
     * Index 3, and any index outside 0 to 2, builds MineFragment.
     */
    private fun newTab(index: Int): Fragment = when (index) {
        0 -> HomeFragment()
        1 -> CourseFragment()
        2 -> StudyFragment()
        else -> MineFragment()
    }

    /**
     * Example: going from tab 0 to tab 2 for the first time adds StudyFragment under tag
     * main_tab_2 and hides HomeFragment. Tabs that were never added and tabs already hidden are
     * left alone.
     */
    private fun switchTab(index: Int) {
        // Tapping the current tab again does nothing.
        if (index == mCurrentIndex) return
        log("switchTab: $index", TAG)
        val transaction = childFragmentManager.beginTransaction()
        TAB_IDS.indices.forEach { i ->
            val fragment = childFragmentManager.findFragmentByTag(tabTag(i))
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.fl_main_content, newTab(i), tabTag(i))
                } else {
                    transaction.show(fragment)
                }
            } else if (fragment != null && !fragment.isHidden) {
                transaction.hide(fragment)
            }
        }
        // Commits even after the state has been saved. The cost is that such a change can be
        // missing after restore.
        transaction.commitAllowingStateLoss()
        mCurrentIndex = index
        // Only the chosen tab's text is selected and gets the primary colour. The other three get
        // the sub-text colour.
        TAB_IDS.forEachIndexed { i, id ->
            requireView().findViewById<TextView>(id).run {
                isSelected = i == index
                setTextColor(ResUtils.getColor(if (i == index) R.color.public_primary_color else R.color.public_sub_text_color))
            }
        }
    }
}
