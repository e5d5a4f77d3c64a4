/*
 * Shows the user's profile page: login state, avatar, identity verification, order shortcuts, a
 * service phone entry and a message badge. initView wires click handlers and LiveData observers,
 * and initData and onResume ask UserViewModel to load or refresh the user. Each mUserBean change
 * flows into refreshMineView, which fills or resets the header and then updates the badge. Most
 * entries call UserManager.checkLogin first; when it returns false the clicked view is kept in
 * mLoginRetryView, and the LoginResultEvent handler replays that click after success or drops it
 * on cancel. Both view models are scoped to the host activity, so their state is shared with other
 * fragments of the same activity.
 */
package com.belnoren.mine.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.callPhone
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.handleTouchScale
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.view.PublicForm
import com.belnoren.mine.bean.UserBean
import com.belnoren.mine.event.LoginResultEvent
import com.belnoren.mine.event.LoginResultStatus
import com.belnoren.mine.event.LogoutEvent
import com.belnoren.mine.utils.UserManager
import com.belnoren.mine.viewmodel.UserViewModel
import com.tencent.mmkv.MMKV
import com.weizi.powanimator.PowAnimator
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @desc 我的页面
 */
class MineFragment : BaseFragment() {
  /**
   * Holds the view whose click was blocked by the login prompt, so it can be clicked again once
   * login succeeds. It is cleared when that click is replayed or login is cancelled.
   */
  private var mLoginRetryView: View? = null

  /**
   * Scoped to the activity rather than the fragment, so user data outlives this fragment's view
   * and is shared with other screens of the same activity; activity!! throws if this is first read
   * while the fragment is detached.
   */
  private val mViewModel: UserViewModel by lazy {
    ViewModelProvider(this@MineFragment.activity!!).get(UserViewModel::class.java)
  }

  /**
   * Supplies the unread-message flag and the total count that drive the red dot and are saved when
   * messages are opened.
   */
  private val mHomeViewModel: HomeViewModel by lazy {
    ViewModelProvider(this@MineFragment.activity!!).get(HomeViewModel::class.java)
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_mine
  }

  /**
   * initListener must run after super.initView because it looks views up with requireView, which
   * throws until the fragment view exists. The phone number set here is the same string dialed by
   * the phone entry's click handler.
   */
  override fun initView() {
    super.initView()
    initListener()
    requireView().findViewById<PublicForm>(R.id.pf_mine_service_phone_num)
      .setRightText("000-12345678")
  }

  /**
   * Profile info is fetched only when already logged in; a logged-out user keeps the layout's
   * defaults until mUserBean emits.
   */
  override fun initData() {
    super.initData()
    if (UserManager.instance.hasLogin()) {
      mViewModel.getMineInfo()
    }
  }

  /**
   * Registers every click handler, touch effect and observer, and is called from initView each
   * time the view is created.
   */
  private fun initListener() {
    // Login-gated entry: if checkLogin returns false the clicked view is stored so
    // onLoginSuccessEvent can click it again; the exam, activity, album and identity entries all
    // follow this pattern.
    requireView().findViewById<PublicForm>(R.id.pf_mine_exam).setItemOnClickListener {
      val userManager = UserManager.instance
      if (!userManager.checkLogin(activity!!)) {
        mLoginRetryView = it
        return@setItemOnClickListener
      }
      startActivity(this@MineFragment, MineExamFragment())
    }
    requireView().findViewById<PublicForm>(R.id.pf_mine_activity).setItemOnClickListener {
      val userManager = UserManager.instance
      if (!userManager.checkLogin(activity!!)) {
        mLoginRetryView = it
        return@setItemOnClickListener
      }
      startActivity(this@MineFragment, MineActivityFragment())
    }
    requireView().findViewById<PublicForm>(R.id.pf_mine_album).setItemOnClickListener {
      val userManager = UserManager.instance
      if (!userManager.checkLogin(activity!!)) {
        mLoginRetryView = it
        return@setItemOnClickListener
      }
      startActivity(this@MineFragment, MineAlbumDetailFragment())
    }
    requireView().findViewById<PublicForm>(R.id.pf_mine_name_identity).setItemOnClickListener {
      val userManager = UserManager.instance
      if (!userManager.checkLogin(activity!!)) {
        mLoginRetryView = it
        return@setItemOnClickListener
      }
      startActivity(this@MineFragment, MineIdentityFragment())
    }
    // Not gated by login; the call is skipped if the fragment is no longer attached to an
    // activity.
    requireView().findViewById<PublicForm>(R.id.pf_mine_service_phone_num)
      .setItemOnClickListener {
        activity?.let { activity ->
          callPhone(activity, "000-12345678")
        }
      }
    requireView().findViewById<PublicForm>(R.id.pf_mine_setting).setItemOnClickListener {
      startActivity(this@MineFragment, SettingFragment())
    }
    // The four order tiles and the order subtitle all open OrderFragment, differing only in the
    // PARAM_TYPE extra set in the launch block; tile 4 and the subtitle both pass VALUE_ALL.
    requireView().findViewById<ConstraintLayout>(R.id.cl_mine_order1).setOnClickListener {
      val userManager = UserManager.instance
      if (userManager.checkLogin(activity!!)) {
        startActivity(this@MineFragment, OrderFragment()) {
          it.putExtra(OrderFragment.PARAM_TYPE, OrderFragment.VALUE_PENDING)
        }
      } else {
        mLoginRetryView = it
      }
    }
    requireView().findViewById<ConstraintLayout>(R.id.cl_mine_order2).setOnClickListener {
      val userManager = UserManager.instance
      if (userManager.checkLogin(activity!!)) {
        startActivity(this@MineFragment, OrderFragment()) {
          it.putExtra(OrderFragment.PARAM_TYPE, OrderFragment.VALUE_DONE)
        }
      } else {
        mLoginRetryView = it
      }
    }
    requireView().findViewById<ConstraintLayout>(R.id.cl_mine_order3).setOnClickListener {
      val userManager = UserManager.instance
      if (userManager.checkLogin(activity!!)) {
        startActivity(this@MineFragment, OrderFragment()) {
          it.putExtra(OrderFragment.PARAM_TYPE, OrderFragment.VALUE_CANCEL)
        }
      } else {
        mLoginRetryView = it
      }
    }
    requireView().findViewById<ConstraintLayout>(R.id.cl_mine_order4).setOnClickListener {
      val userManager = UserManager.instance
      if (userManager.checkLogin(activity!!)) {
        startActivity(this@MineFragment, OrderFragment()) {
          it.putExtra(OrderFragment.PARAM_TYPE, OrderFragment.VALUE_ALL)
        }
      } else {
        mLoginRetryView = it
      }
    }
    requireView().findViewById<TextView>(R.id.tv_mine_order_sub_title).setOnClickListener {
      val userManager = UserManager.instance
      if (userManager.checkLogin(activity!!)) {
        startActivity(this@MineFragment, OrderFragment()) {
          it.putExtra(OrderFragment.PARAM_TYPE, OrderFragment.VALUE_ALL)
        }
      } else {
        mLoginRetryView = it
      }
    }
    // Avatar, title and subtitle share onLoginClick, so tapping anywhere on the header either
    // starts login or opens account details.
    requireView().findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener {
      onLoginClick()
    }
    requireView().findViewById<TextView>(R.id.tv_mine_login_title).setOnClickListener {
      onLoginClick()
    }
    requireView().findViewById<TextView>(R.id.tv_mine_login_sub_title).setOnClickListener {
      onLoginClick()
    }
    // Opening messages clears the red flag and writes the current total count to the default MMKV
    // store under the key red_message_count.
    requireView().findViewById<ImageView>(R.id.iv_mine_message).setOnClickListener {
      val userManager = UserManager.instance
      if (userManager.checkLogin(activity!!)) {
        startActivity(this@MineFragment, MineMessageItemFragment())
        mHomeViewModel.mMessageRed.value = false
        MMKV.defaultMMKV().encode("red_message_count", mHomeViewModel.mMessageTotalCount)
      }
    }

    handleTouchDefault(requireView().findViewById<TextView>(R.id.tv_mine_login_title))
    handleTouchDefault(requireView().findViewById<TextView>(R.id.tv_mine_login_sub_title))
    handleTouchScale(requireView().findViewById<CircleImageView>(R.id.iv_avatar))
    // Binds each order icon's touch effect to touches on its enclosing tile, which is also the
    // view that receives the click.
    PowAnimator.useAt(requireView().findViewById<ImageView>(R.id.iv_order_need_pay))
      .touch()
      .handleTouchOf(requireView().findViewById<ConstraintLayout>(R.id.cl_mine_order1))
    PowAnimator.useAt(requireView().findViewById<ImageView>(R.id.iv_order_done))
      .touch()
      .handleTouchOf(requireView().findViewById<ConstraintLayout>(R.id.cl_mine_order2))
    PowAnimator.useAt(requireView().findViewById<ImageView>(R.id.iv_order_cancel))
      .touch()
      .handleTouchOf(requireView().findViewById<ConstraintLayout>(R.id.cl_mine_order3))
    PowAnimator.useAt(requireView().findViewById<ImageView>(R.id.iv_order_all))
      .touch()
      .handleTouchOf(requireView().findViewById<ConstraintLayout>(R.id.cl_mine_order4))
    handleTouchScale(requireView().findViewById<TextView>(R.id.tv_mine_order_sub_title))
    handleTouchScale(requireView().findViewById<ImageView>(R.id.iv_mine_message))
    // Observers use the view's lifecycle owner, so they are removed when the fragment view is
    // destroyed.
    mViewModel.mUserBean.observe(viewLifecycleOwner) {
      refreshMineView(it)
    }

    // The emitted value is ignored; refreshMessageRed rereads mMessageRed and applies the login
    // check itself.
    mHomeViewModel.mMessageRed.observe(viewLifecycleOwner) {
      refreshMessageRed()
    }
  }

  /**
   * The dot is hidden whenever the user is logged out, even if mMessageRed is true; it shows only
   * when logged in and the flag is exactly true, so a null value counts as false.
   */
  private fun refreshMessageRed() {
    if (UserManager.instance.hasLogin()) {
      requireView().findViewById<View>(R.id.view_red)?.visibility =
        if (mHomeViewModel.mMessageRed.value == true) View.VISIBLE else View.GONE
    } else {
      requireView().findViewById<View>(R.id.view_red)?.visibility = View.GONE
    }
  }

  /**
   * A non-null bean fills the header from username, headImg and isAuth; null resets it to the
   * logged-out texts and default avatar. Both branches end in refreshMessageRed so the dot follows
   * a login or logout. Example: isAuth of 0 selects the unverified label, while any other value
   * such as 1 or 2 selects the verified one.
   */
  private fun refreshMineView(bean: UserBean?) {
    log("initListener: $bean", TAG)
    if (bean != null) {
      requireView()
        .findViewById<TextView>(R.id.tv_mine_login_title).text =
        bean.username
      requireView()
        .findViewById<TextView>(R.id.tv_mine_login_sub_title).text =
        "示例欢迎您"
      // The default avatar is shown as a placeholder while Glide loads headImg.
      Glide.with(this@MineFragment)
        .load(bean.headImg)
        .placeholder(R.mipmap.icon_default_avatar)
        .into(requireView().findViewById<CircleImageView>(R.id.iv_avatar))
      requireView().findViewById<PublicForm>(R.id.pf_mine_name_identity)
        .setRightText(if (bean.isAuth != 0) "已验证" else "未验证")
    refreshMessageRed()
    } else {
      requireView().findViewById<TextView>(R.id.tv_mine_login_title).text = "未登录"
      requireView().findViewById<TextView>(R.id.tv_mine_login_sub_title).text = "点击登录账号"
      requireView().findViewById<CircleImageView>(R.id.iv_avatar)
        .setImageResource(R.mipmap.icon_default_avatar)
      requireView().findViewById<PublicForm>(R.id.pf_mine_name_identity).setRightText("未验证")
      refreshMessageRed()
    }
  }

  /**
   * Routes header taps by the current login state: AccountMsgFragment when logged in,
   * LoginFragment otherwise.
   */
  private fun onLoginClick() {
    if (UserManager.instance.hasLogin()) {
      startActivity(this@MineFragment, AccountMsgFragment())
    } else {
      startActivity(this@MineFragment, LoginFragment())
    }
  }

  /**
   * Runs on the main thread and asks the view model to refresh mUserBean, so the header can reset
   * through the mUserBean observer.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onLogoutEvent(event: LogoutEvent) {
    log("onLogoutEvent: ", TAG)
    mViewModel.refreshUserBean()
  }

  /**
   * Success reloads profile info and schedules the pending click, and cancel drops the pending
   * click; any other status leaves mLoginRetryView untouched.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onLoginSuccessEvent(event: LoginResultEvent) {
    log("onLoginSuccessEvent: ${event.status}", TAG)
    if (event.status == LoginResultStatus.SUCCESS) {
      mViewModel.getMineInfo()
      // Repeat the click that was interrupted by the login prompt
      mLoginRetryView?.postDelayed({
        mLoginRetryView?.performClick()
        mLoginRetryView = null
      }, 300L)
    } else if (event.status == LoginResultStatus.CANCEL) {
      mLoginRetryView = null
    }
  }

  /**
   * Refreshes the user on every return to this screen while logged in, so changes made on account
   * or settings screens appear; when logged out nothing is refreshed here.
   */
  override fun onResume() {
    super.onResume()
    if (UserManager.instance.hasLogin()) {
      mViewModel.refreshUserBean()
    }
  }

  override fun needRegisterEvent(): Boolean {
    return true
  }

  companion object {
    private const val TAG = "MineFragment::"
  }
}
