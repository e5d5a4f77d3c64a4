/*
 * Shows the order lists in four tabs: all, pending, completed and cancelled. initData builds one
 * OrderItemFragment per tab into mFragments and puts OrderPageAdapter on the ViewPager2. It then
 * links the TabLayout titles from mTitles by position and reads the type extra from the activity's
 * intent to pick the starting tab. mFragments and mTitles share positions 0 to 3, so they must be
 * kept in the same order.
 */
package com.belnoren.mine.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.belnoren.R
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.view.PublicTitleBar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class OrderFragment : BaseFragment() {

    companion object {
        private const val TAG = "OrderFragment::"
        /**
         * Intent extra key naming the starting tab; the adapter also reads this key from each
         * pre-built fragment's arguments.
         */
        const val PARAM_TYPE = "type"
        const val VALUE_ALL = "0"
        /**
         * These three strings match the statuses OrderDetailFragment's refreshView treats as
         * pending, completed and cancelled.
         */
        const val VALUE_PENDING = "1"
        const val VALUE_DONE = "2"
        const val VALUE_CANCEL = "3"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    /**
     * Filled in initData; a fragment's index is its page position.
     */
    private val mFragments = arrayListOf<BaseFragment>()
    /**
     * Tab titles indexed like mFragments.
     */
    private val mTitles = arrayListOf("全部", "待付款", "已完成", "已取消")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun initView() {
        super.initView()
        initListener()
    }

    override fun initData() {
        super.initData()
        val type = activity?.intent?.getStringExtra(PARAM_TYPE)
        // The first tab is built with an empty type.
        mFragments.add(OrderItemFragment.newInstance(""))
        mFragments.add(OrderItemFragment.newInstance(VALUE_PENDING))
        mFragments.add(OrderItemFragment.newInstance(VALUE_DONE))
        mFragments.add(OrderItemFragment.newInstance(VALUE_CANCEL))
        requireView().findViewById<ViewPager2>(R.id.vp_order).adapter =
            OrderPageAdapter(this)
        // TabLayoutMediator.attach needs the ViewPager2 adapter already set, so it comes after the
        // adapter line.
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tl_order),
            requireView().findViewById<ViewPager2>(R.id.vp_order)
        ) { tab, position ->
            tab.text = mTitles[position]
        }.attach()
        // The adapter and tabs are already set up when a missing or empty type closes the screen.
        if (type.isNullOrEmpty()) {
            finish()
            return
        }

        // Pages switch without smooth scrolling; VALUE_ALL or any unknown type stays on position
        // 0.
        when (type) {
            VALUE_PENDING -> {
                requireView().findViewById<ViewPager2>(R.id.vp_order).setCurrentItem(1, false)
            }
            VALUE_DONE -> {
                requireView().findViewById<ViewPager2>(R.id.vp_order).setCurrentItem(2, false)
            }
            VALUE_CANCEL -> {
                requireView().findViewById<ViewPager2>(R.id.vp_order).setCurrentItem(3, false)
            }
            else -> {

            }
        }
    }

    private fun initListener() {
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setBackOnClickListener {
            finish()
        }
    }

    /**
     * Builds the page of a position from the pre-built fragment's arguments, so the item count
     * always equals mFragments.size. ViewPager2 asks again for a page whose fragment it removed,
     * and a removed fragment (with its old list and page) can't be shown again.
     */
    inner class OrderPageAdapter(fragment: Fragment) :
        FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            return mFragments.size
        }

        override fun createFragment(position: Int): Fragment {
            // For position 2 this reads PARAM_TYPE from mFragments[2]'s arguments; missing
            // arguments or a missing key give an empty type through orEmpty().
            return OrderItemFragment.newInstance(mFragments[position].arguments?.getString(PARAM_TYPE).orEmpty())
        }

    }
}
