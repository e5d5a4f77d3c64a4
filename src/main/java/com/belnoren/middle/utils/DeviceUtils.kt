/*
 * Reads this app's version and the device's build fields through the FeatApplication singleton, so
 * the application object must already exist. Lookups of this app's own package should succeed. If
 * one fails, the version methods return fixed values instead.
 */
package com.belnoren.middle.utils

import android.content.pm.PackageManager
import com.belnoren.FeatApplication

class DeviceUtils {
    companion object {
        private const val TAG = "DeviceUtils::"

        /**
         * Returns versionName for this package, or an empty string when the package lookup throws.
         */
        fun getAppVersionName(): String? {
            try {
                val manager = FeatApplication.getInstance().packageManager
                val pkgName = FeatApplication.getInstance().packageName
                val info = manager.getPackageInfo(pkgName, 0)
                return info?.versionName;
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Uses the int versionCode field and falls back to 1 when the lookup throws.
         */
        fun getAppVersionCode(): Int? {
            try {
                val manager = FeatApplication.getInstance().packageManager
                val pkgName = FeatApplication.getInstance().packageName
                val info = manager.getPackageInfo(pkgName, 0)
                return info?.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return 1
        }

        /**
         * Joins brand and model with a comma, so brand "Acme" and model "X1" give "Acme,X1".
         */
        fun getDeviceModel(): String = "${getDeviceBrand()},${getSystemModel()}"

        fun getSystemVersion(): String = android.os.Build.VERSION.RELEASE
        fun getSystemModel(): String = android.os.Build.MODEL
        fun getDeviceBrand(): String = android.os.Build.BRAND
    }

}
