/*
 * Builds the settings screen. Its parts are the logout button and account-cancel item, which
 * depend on login state, the version row with an update check, cache size and clearing, the
 * agreement pages and feedback. Both view models come from the host activity's ViewModelProvider,
 * so other fragments of that activity share them. Logout and account destruction report back
 * through UserViewModel callbacks. On success both clear the push account, post LogoutEvent(false)
 * on the default EventBus and close the screen, while the update check asks HomeViewModel for
 * server info before anything is downloaded.
 */
package com.belnoren.mine.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.listener.OnButtonClickListener
import com.azhon.appupdate.manager.DownloadManager
import com.belnoren.R
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.base.BaseWebViewFragment
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.CleanDataUtils
import com.belnoren.middle.utils.DeviceUtils
import com.belnoren.middle.utils.PushUtils
import com.belnoren.middle.utils.ResUtils
import com.belnoren.mine.event.LogoutEvent
import com.belnoren.mine.utils.UserManager
import com.belnoren.mine.viewmodel.UserViewModel
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_setting.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class SettingFragment : BaseFragment() {

    companion object {
        private const val TAG = "SettingFragment::"
    }

    /**
     * Lazy and resolved through activity!!, so the first access must happen while the fragment is
     * attached to an activity.
     */
    internal val mUserViewModel by lazy { ViewModelProvider(activity!!)[UserViewModel::class.java] }
    private val mViewModel by lazy { ViewModelProvider(activity!!)[HomeViewModel::class.java] }

    override fun getLayoutId() = R.layout.fragment_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun initView() {
        super.initView()
        initListener()
        // In this class the login state is read only here, at view setup. The button's enabled
        // state, its background and the cancel item's visibility all follow from it.
        if (UserManager.instance.hasLogin()) {
            tv_log_out.isEnabled = true
            tv_log_out.setBackgroundResource(R.drawable.shape_button_green_bg)
            pf_cancel_account.visibility = View.VISIBLE
        } else {
            tv_log_out.isEnabled = false
            tv_log_out.setBackgroundResource(R.drawable.shape_button_gray_bg)
            pf_cancel_account.visibility = View.GONE
        }
        pf_setting_version.setRightText(DeviceUtils.getAppVersionName())
        pf_setting_version.setItemOnClickListener { checkUpdate() }
        // The cache size is computed on the calling thread here, and again after a clear.
        pf_setting_clear_cache.setRightText(CleanDataUtils.getTotalCacheSize(activity!!))
        pf_setting_clear_cache.setItemOnClickListener {
            // Clearing runs on IO inside the activity-scoped UserViewModel's scope, not a
            // fragment-bound scope. After the 500 ms delay, the toast and label refresh are
            // launched on Main because views must only be touched on the main thread.
            mUserViewModel.viewModelScope.launch(Dispatchers.IO) {
                CleanDataUtils.clearAllCache(activity!!)
                delay(500)
                mUserViewModel.viewModelScope.launch(Dispatchers.Main) {
                    toast(activity, "清除成功")
                    pf_setting_clear_cache.setRightText(CleanDataUtils.getTotalCacheSize(activity!!))
                }
            }
        }
        pf_setting_service_agreement.setItemOnClickListener {
            BaseWebViewFragment.startActivity(activity!!, "https://app.example/law.html")
        }
        pf_setting_user_agreement.setItemOnClickListener {
            BaseWebViewFragment.startActivity(activity!!, "https://app.example/user.html")
        }
        pf_setting_feedback.setItemOnClickListener {
            // FeedbackFragment opens only when checkLogin returns true.
            if (UserManager.instance.checkLogin(activity!!))
                startActivity(FeedbackFragment())
        }
        pf_cancel_account.setItemOnClickListener {
            // The dialog is created first and its buttons are attached with setButton.
            // BUTTON_POSITIVE only dismisses, while BUTTON_NEGATIVE carries the destroy call.
            val dialog =
                AlertDialog.Builder(requireActivity()).create()
            dialog.setMessage("确认后会实时注销，确认注销吗？")
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消") { _, _ ->
                dialog.dismiss()
            }
            // On failure the returned message is shown, falling back to the generic network error
            // string when it is null or empty.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确认") { _, _ ->
                mUserViewModel.destroy(
                    onSuccess = {
                        toast(activity, "注销成功")
                        PushUtils.clearAccount(activity)
                        EventBus.getDefault().post(LogoutEvent(false))
                        finish()
                    },
                    onError = {
                        toast(
                            activity,
                            if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error)
                            else it
                        )
                    }
                )
            }
            dialog.show()
        }
    }

    private fun initListener() {
        title_bar.setBackOnClickListener {
            finish()
        }
        tv_log_out.handleTouchDefault()
        tv_log_out.setOnClickListener {
            // Same success path as account destruction, but without the success toast.
            mUserViewModel.logout(
                onSuccess = {
                    PushUtils.clearAccount(activity)
                    EventBus.getDefault().post(LogoutEvent(false))
                    finish()
                },
                onError = {
                    toast(
                        activity,
                        if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error)
                        else it
                    )
                }
            )
        }
    }

    private fun checkUpdate() {
        mViewModel.getUpdateInfo(
            {
                // A null local version code counts as 0, so any positive server versionCode offers
                // an update. For example, local 12 and server 12 shows the up-to-date toast and
                // returns, while server 13 continues to the download.
                val code = DeviceUtils.getAppVersionCode() ?: 0
                log(
                    "onCreate: code: $code, updateInfo: $it",
                    TAG
                )
                if (code >= it.versionCode) {
                    toast(activity, "当前已经是最新版本了")
                    return@getUpdateInfo
                }
                // The shared DownloadManager instance is filled with the server's update fields
                // inside apply, and download() is called on the configured instance afterwards.
                DownloadManager.getInstance(activity).apply {
                    val config = UpdateConfiguration().apply {
                        setUsePlatform(false)
                        // This lambda's id is the button index; it still refers to the server
                        // update info.
                        setButtonClickListener { id ->
                            // remember the version whose update dialog was cancelled
                            if (id == OnButtonClickListener.CANCEL)
                                // Written to the default MMKV instance under "last_close_code";
                                // this class only writes the key and never reads it.
                                MMKV.defaultMMKV().encode("last_close_code", it.versionCode)
                        }
                    }
                    // A fixed file name, so each download uses the same apk name.
                    setApkName("appUpdate.apk")
                    setApkUrl(it.apkFileUrl)
                    setSmallIcon(R.mipmap.icon_launcher)
                    setApkVersionName(it.newVersion)
                    setApkSize(it.targetSize)
                    setApkMD5(it.newMd5)
                    setApkDescription(it.updateLog)
                    setApkVersionCode(it.versionCode)
                    setConfiguration(config)
                }.download()
            },
            { toast(activity, ResUtils.getString(R.string.public_net_error)) })
    }
}
