/*
 * Hosts the main screen and handles three app-wide jobs: update checks, forced logouts and sign-in
 * scans. On create it registers with the event bus and asks the home view model for update info. A
 * build that is newer and was not dismissed is handed to the download manager. Forced logout
 * events clear user data and open the login screen at most once at a time. Scan results that
 * arrive in onActivityResult are parsed as JSON and sent to the user view model's sign call, with
 * a toast for success or failure.
 */
package com.belnoren.main

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.manager.DownloadManager
import com.belnoren.FeatApplication
import com.belnoren.R
import com.belnoren.main.bean.SignBean
import com.belnoren.main.fragment.MainFragment
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.base.BaseFragmentActivity
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.DeviceUtils
import com.belnoren.middle.utils.ResUtils
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.mine.event.LogoutEvent
import com.belnoren.mine.fragment.LoginFragment
import com.belnoren.mine.viewmodel.UserViewModel
import com.belnoren.net.GsonManager
import com.king.zxing.CameraScan
import com.tencent.mmkv.MMKV

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity: BaseFragmentActivity() {

    companion object {
        private const val TAG = "MainActivity::"
    }

    private val mViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }
    private val mHomeViewModel by lazy { ViewModelProvider(this).get(HomeViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        checkUpdate()
    }

    private fun checkUpdate() {
        // The labelled returns below leave only this lambda, which skips the download prompt.
        mHomeViewModel.getUpdateInfo({ updateInfo ->
            val code = DeviceUtils.getAppVersionCode() ?: 0
            log("onCreate: code: $code, updateInfo: $updateInfo", TAG)
            // Example: installed code 12 and server code 13 continues to the prompt, while an
            // installed code of 13 or higher returns. A missing installed code counts as 0, so any
            // positive server code is offered.
            if (code >= updateInfo.versionCode) {
                return@getUpdateInfo
            }
            // A version the user closed the prompt of is not offered again.
            if (MMKV.defaultMMKV().decodeInt("last_close_code", -1) == updateInfo.versionCode) {
                return@getUpdateInfo
            }

            DownloadManager.getInstance(this).run {
                val configuration = UpdateConfiguration()
                configuration.usePlatform = false
                // Only an isConstraint of exactly 1 marks the upgrade as forced. Any other value
                // leaves it optional.
                configuration.isForcedUpgrade = updateInfo.isConstraint == 1
                configuration.setButtonClickListener { which ->
                    // remember the version the user dismissed
                    if (which == 1) {
                        // Writes the key that the check above reads, so the prompt for this
                        // version code is skipped on later launches.
                        MMKV.defaultMMKV().encode("last_close_code", updateInfo.versionCode)
                    }
                }
                apkName = "appUpdate.apk"
                apkUrl = updateInfo.apkFileUrl
                smallIcon = R.mipmap.icon_launcher
                apkVersionName = updateInfo.newVersion
                apkSize = updateInfo.targetSize
                apkMD5 = updateInfo.newMd5
                apkDescription = updateInfo.updateLog
                apkVersionCode = updateInfo.versionCode
                // The configuration is set before download(), so the forced flag and the click
                // listener apply to this download.
                setConfiguration(configuration)
                download()
            }
        }, {

        })
    }



    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in onCreate, so logout events reach this activity only
        // between onCreate and onDestroy.
        EventBus.getDefault().unregister(this)
    }

    override fun getFragment(): BaseFragment {
        return MainFragment()
    }

    /**
     * Delivered on the main thread, so the handler can start the login screen directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        log("onLogoutEvent: ", TAG)

        // Non-forced logout events are only logged. They keep the stored data and open no screen.
        if (!event.isForce) {
            return
        }

        // 清除已登录数据
        mViewModel.clearData()

        // Skips opening the login screen when LoginFragment is already shown or being opened (its
        // name is added here at once), so a second copy is not stacked.
        if (!FeatApplication.getInstance().isFragmentResume(LoginFragment::class.java.name)) {
            FeatApplication.getInstance().addResumeFragment(LoginFragment::class.java.name)
            startActivity(LoginFragment())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every activity result passes through here. A null intent or a missing extra gives null,
        // which the check below skips.
        val result = data?.getStringExtra(CameraScan.SCAN_RESULT)
        log("onActivityResult: scan result: $result", TAG)

        if (!result.isNullOrEmpty()) {
            // Text that is not a sign-in code (not JSON) gives null instead of crashing.
            val signInfo = try { GsonManager.instance.fromJson(result, SignBean::class.java) } catch (e: Exception) { null }
            if (signInfo != null) {
                mViewModel.sign(
                    signInfo,
                    {
                        toast("签到成功！")
                    },
                    {
                        // A null or empty error message falls back to the generic network error
                        // string.
                        toast(
                            if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error)
                            else it
                        )
                    }
                )
            }
        }
    }


}
