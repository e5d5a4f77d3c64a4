/*
 * Home-screen row of shortcut icons that open the activity, exam, news and community screens. The
 * community entry is shown only when the MMKV flag "show_community" is true, and it opens only for
 * a logged-in user. Child views are looked up and wired once inflation finishes. The view is
 * subscribed to the EventBus only while attached, so that a login result can replay a community
 * tap that was held back for lack of login.
 */
package com.belnoren.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.belnoren.R
import com.belnoren.course.fragment.CommunityFragment
import com.belnoren.home.fragment.ActivityItemFragment
import com.belnoren.home.fragment.ExamItemFragment
import com.belnoren.home.fragment.NewsFragment
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.mine.event.LoginResultEvent
import com.belnoren.mine.event.LoginResultStatus
import com.belnoren.mine.utils.UserManager
import com.tencent.mmkv.MMKV
import com.weizi.powanimator.PowAnimator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeQuickAccessView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set when a community tap was refused for lack of login. Replaying the tap or a CANCEL login
     * result clears it.
     */
    private var mNeedLoginContinue = false

    companion object {
        private const val TAG = "HomeQuickAccessView::"
    }

    /**
     * Runs after the XML children exist, since initView and changeCommunity find them by id.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
        changeCommunity()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The check keeps repeated attaches from registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 根据配置显示或隐藏社区入口
     */
    private fun changeCommunity() {
        // A missing key decodes as false, so the community icon and label stay GONE until the flag
        // is stored as true.
        val state = MMKV.defaultMMKV().decodeBool("show_community", false)
        findViewById<ImageView>(R.id.iv_quick_community).visibility =
                if (state) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_quick_community).visibility =
                if (state) View.VISIBLE else View.GONE

    }

    private fun initView() {
        PowAnimator.useAt(findViewById<ImageView>(R.id.iv_quick_activity))
            .touch().handleTouchOf(findViewById<ImageView>(R.id.iv_quick_activity))
        PowAnimator.useAt(findViewById<ImageView>(R.id.iv_quick_exam)).touch()
            .handleTouchOf(findViewById<ImageView>(R.id.iv_quick_exam))
        PowAnimator.useAt(findViewById<ImageView>(R.id.iv_quick_news)).touch()
            .handleTouchOf(findViewById<ImageView>(R.id.iv_quick_news))
        PowAnimator.useAt(findViewById<ImageView>(R.id.iv_quick_community)).touch()
            .handleTouchOf(findViewById<ImageView>(R.id.iv_quick_community))
        // Each shortcut hands its fragment to startActivity together with this view.
        findViewById<ImageView>(R.id.iv_quick_activity).setOnClickListener {
            startActivity(this, ActivityItemFragment())
        }
        //考试资讯
        findViewById<ImageView>(R.id.iv_quick_exam).setOnClickListener {
            startActivity(this, ExamItemFragment())
        }
        //新闻资讯
        findViewById<ImageView>(R.id.iv_quick_news).setOnClickListener {
            startActivity(this, NewsFragment())
        }
        //我的学习社区进入
        findViewById<ImageView>(R.id.iv_quick_community).setOnClickListener {
            // When checkLogin returns false, no screen opens; the tap is only remembered for the
            // login handler below.
            if (UserManager.instance.checkLogin(context)) {
                startActivity(this, CommunityFragment())
            } else {
                mNeedLoginContinue = true
                //把事件存起来然后登陆
                log("initView: needLoginContinue", TAG)
            }
        }
    }

    /**
     * MAIN delivery lets the handler touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(event: LoginResultEvent) {
        log("onLoginSuccessEvent: " + event.status, TAG)
        if (event.status == LoginResultStatus.SUCCESS) {
            // The replay waits 300 ms before it runs.
            findViewById<ImageView>(R.id.iv_quick_community).postDelayed({
                if (mNeedLoginContinue) {
                    mNeedLoginContinue = false
                    // performClick reruns the community listener, which checks login again. If
                    // that check still fails, the flag is set again.
                    findViewById<ImageView>(R.id.iv_quick_community)?.performClick()
                }
            }, 300)
        } else if (event.status == LoginResultStatus.CANCEL) {
            //登录取消了之后

            mNeedLoginContinue = false
        }
    }

}
