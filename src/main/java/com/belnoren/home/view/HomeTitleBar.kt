/*
 * Title bar for the home screen that inflates its own layout during construction. It wires a scan
 * button, a search area and a message icon. The message icon's red dot is driven by
 * HomeViewModel.mMessageRed together with the login state. Each view model is obtained through the
 * host activity when getActivity finds one, so it is shared with that activity. Otherwise a
 * standalone instance is built. Changes to either the red flag or the user bean both end in
 * refreshMessageRed.
 */
package com.belnoren.home.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.belnoren.R
import com.belnoren.home.fragment.SearchFragment
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.extensions.getActivity
import com.belnoren.middle.extensions.handleTouchScale
import com.belnoren.middle.extensions.startActivity
import com.belnoren.mine.fragment.MineMessageItemFragment
import com.belnoren.mine.utils.UserManager
import com.belnoren.mine.viewmodel.UserViewModel
import com.king.zxing.CaptureActivity
import com.tencent.mmkv.MMKV
import com.weizi.powanimator.PowAnimator

class HomeTitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Lazily resolved on first use. Without an activity, a new HomeViewModel is created that
     * nothing else sees.
     */
    private val mViewModel by lazy { if (getActivity(context) == null) HomeViewModel() else ViewModelProvider(getActivity(context)!!).get(HomeViewModel::class.java) }

    private val mUserViewModel by lazy { if (getActivity(context) == null) UserViewModel() else ViewModelProvider(getActivity(context)!!).get(UserViewModel::class.java) }

    init {
        initView()
    }

    private fun initView() {
        View.inflate(context, R.layout.layout_home_title_bar, this)
        // The scan result goes to the host activity's onActivityResult under REQUEST_CODE (101).
        // Nothing happens if no activity is found.
        findViewById<ImageView>(R.id.iv_scan).setOnClickListener { getActivity(context)?.startActivityForResult(Intent(context, CaptureActivity::class.java), REQUEST_CODE) }
        findViewById<View>(R.id.view_home_search_bg).setOnClickListener {
            startActivity(this, SearchFragment())
        }
        PowAnimator.useAt(findViewById<ImageView>(R.id.iv_scan))
            .touch()
            .handleTouchOf(findViewById<ImageView>(R.id.iv_scan))
        PowAnimator.useAt(findViewById<View>(R.id.view_home_search_bg))
            .touch().setScale(1f)
            .handleTouchOf(findViewById<View>(R.id.view_home_search_bg))
        handleTouchScale(findViewById<ImageView>(R.id.iv_mine_message))
        findViewById<ImageView>(R.id.iv_mine_message).setOnClickListener {
            // A failed login check does nothing here, and the red dot stays as it was.
            if (UserManager.instance.checkLogin(context)) {
                startActivity(this, MineMessageItemFragment())
                mViewModel.mMessageRed.value = false
                // Clears the dot and stores mMessageTotalCount under "red_message_count".
                MMKV.defaultMMKV().encode("red_message_count", mViewModel.mMessageTotalCount)
            }
        }
        // Both observers use the host activity as lifecycle owner, so updates stop when it is
        // destroyed.
        mViewModel.mMessageRed.observe(getActivity(context)!!) {
            refreshMessageRed()
        }
        mUserViewModel.mUserBean.observe(getActivity(context)!!) {
            refreshMessageRed()
        }
    }

    private fun refreshMessageRed() {
        if (UserManager.instance.hasLogin()) {
            // The dot shows only if the user is logged in and the flag is exactly true; null or
            // false hides it.
            findViewById<View>(R.id.view_red)?.visibility = if (mViewModel.mMessageRed.value == true) View.VISIBLE else View.GONE
        } else {
            findViewById<View>(R.id.view_red)?.visibility = View.GONE
        }
    }

    companion object {
        const val REQUEST_CODE = 101
    }
}
