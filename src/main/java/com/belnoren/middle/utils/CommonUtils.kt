/*
 * Static Android helpers that open the shared module screen and query the task list and location
 * providers. startModuleActivity targets ModuleActivity, while the two task checks read
 * ActivityManager.getRunningTasks and compare against MainActivity or this app's package. Every
 * method is stateless and takes its Context from the caller. Failures in starting or checking are
 * caught and logged, not rethrown.
 */
package com.belnoren.middle.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.belnoren.main.MainActivity
import com.belnoren.middle.base.BaseConstant
import com.belnoren.middle.base.ModuleActivity
import com.belnoren.middle.extensions.log

class CommonUtils {
    companion object {
        private const val TAG = "CommonUtils::"

        /**
         * Opens ModuleActivity with the fragment name in the intent extras; handleIntent runs
         * after that extra is set, so it can add more extras or overwrite it.
         */
        fun startModuleActivity(context: Context, fragmentName: String, handleIntent: ((intent: Intent) -> Unit)? = null) {
            try {
                log("startModuleActivity: $fragmentName", TAG)
                val intent = Intent(context, ModuleActivity::class.java)
                intent.putExtra(BaseConstant.FRAGMENT_NAME, fragmentName)
                handleIntent?.invoke(intent)
                // A failed start, such as starting from a non-Activity context without a new-task
                // flag, is caught below and only logged.
                ContextCompat.startActivity(context, intent, null)
            } catch (e: Exception) {
                log("startModuleActivity: $e", TAG)
            }

        }

        fun isMainActivityRunning(context: Context): Boolean {
            var isRunning = false
            //判断包名和类名
            val intent = Intent(context, MainActivity::class.java)
            // A null result means no activity resolves for MainActivity, so the method skips the
            // task scan and returns false.
            val name = intent.resolveActivity(context.packageManager)
            if (name != null) {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                //TaskID唯一 默认从前台开始显示
                val taskList = am.getRunningTasks(10)
                // Reports true if any of up to 10 returned tasks has MainActivity as its root,
                // whatever activity is on top.
                for (entry in taskList) {
                    val baseActivity = entry.baseActivity
                    if (baseActivity != null) {
                        if (baseActivity == name) {
                            isRunning = true
                        }
                    }
                }
            }
            return isRunning
        }

        fun isLocationEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在户外定位准确，速度快）
            val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
            val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            // True when either provider is on; false only when GPS and network location are both
            // disabled.
            return gps || network
        }

        fun isAppForeground(context: Context): Boolean {
            try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

                // Returns the most recent running task
                val runningTasks = activityManager.getRunningTasks(1)
                // Only the first task is checked, so the result is true only when this app's
                // package owns the top activity.
                if (runningTasks.isNullOrEmpty()) {
                    log("isAppForeground: false", TAG)
                    return false
                }

                val topActivity = runningTasks[0]?.topActivity
                log("isAppForeground: ${topActivity?.javaClass?.name}", TAG)
                if (topActivity?.packageName == context.packageName) {
                    log("isAppForeground: true", TAG)
                    return true
                }

            } catch (e: Exception) {
                // Any failure, such as a missing permission or a failed cast, falls through to the
                // false result below.
                log("isAppForeground: error: ${e.message}", TAG)
            }

            log("isAppForeground-end: false", TAG)
            return false
        }
    }
}
