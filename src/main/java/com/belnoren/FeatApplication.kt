/*
 * Sets up app-wide libraries when the process starts and keeps a list of the names of resumed
 * fragments. onCreate stores the instance first, then initializes MMKV, so the stored "agree" flag
 * can be read from it. Push registration through initSDK runs at startup only when that flag is
 * already true. initSDK is public on the companion so it can be called at other times, but it
 * reads sInstance, so it needs onCreate to have run first. The fragment list holds each name at
 * most once.
 */
package com.belnoren

import android.app.Application
import android.os.Build
import android.util.Log
import com.belnoren.middle.extensions.log
import com.belnoren.middle.utils.PushUtils
import com.belnoren.middle.view.PublicWebView
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.unit.Subunits

class FeatApplication : Application() {


    override fun onCreate() {

        super.onCreate()

        // Assigned before anything else so that getInstance() and initSDK(), which both read
        // sInstance, see this object.
        sInstance = this

        //初始化MMKV
        MMKV.initialize(this)

        //初始化Logger
        Logger.addLogAdapter(AndroidLogAdapter())

        //初始化AutoSize屏幕适配
        AutoSizeConfig.getInstance().unitsManager
            .setSupportDP(false)
            .setSupportSP(false)
            .setSupportSubunits(Subunits.MM)

        //初始化PublicWebView
        try {
            // Builds one PublicWebView with the application context. Any exception is only
            // printed, and startup goes on.
            PublicWebView(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //如果已经同意则初始化SDK
        val agree = MMKV.defaultMMKV().decodeBool("agree", false)
        // The flag defaults to false when it has never been stored, so a fresh install skips
        // initSDK here.
        if (agree) {
            initSDK()
        }

    }

    //正在显示的Fragment的name
    private val mResumeFragment: MutableList<String> = mutableListOf()
    fun addResumeFragment(fragmentName: String) {
        log("addResumeFragment: $fragmentName", TAG)
        // Empty names and names already present are ignored, so a single removeResumeFragment call
        // fully removes a name.
        if (fragmentName.isNotEmpty() && !mResumeFragment.contains(fragmentName)) {
            mResumeFragment.add(fragmentName)
        }
    }

    fun removeResumeFragment(fragmentName: String?) {
        log("removeResumeFragment: $fragmentName", TAG)
        // Null or empty names return early without changing the list.
        if (fragmentName.isNullOrEmpty()) return
        if (mResumeFragment.contains(fragmentName)) {
            mResumeFragment.remove(fragmentName)
        }
    }

    fun removeAllResumeFragment() {
        mResumeFragment.clear()
    }

    fun isFragmentResume(fragmentName: String): Boolean = mResumeFragment.contains(fragmentName)


    companion object {

        private var sInstance: FeatApplication? = null
        // Throws NullPointerException if it is called before onCreate has set sInstance.
        fun getInstance(): FeatApplication = sInstance!!

        fun initSDK() {
            //注册推送
            PushUtils.register(sInstance)
            //输出手机品牌
            val brand = Build.BRAND
            // An empty brand is logged as "other".
            Log.d(TAG, "onCreate: model ${if (brand.isNullOrEmpty()) "other" else brand}")
        }

        private const val TAG = "FeatApplication::"

    }

}
