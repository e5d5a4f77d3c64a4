package com.belnoren.middle.utils

import android.os.Build
import java.util.Locale

/**
 * The phone maker's ROM name (MIUI, EMUI, ...), read from the system properties each ROM sets,
 * else from the maker's name; "" when unknown.
 */
class RomUtils {
    companion object {
        // system property that only the ROM sets -> ROM name
        private val ROM_PROPERTIES = linkedMapOf(
            "ro.miui.ui.version.name" to "MIUI",
            "ro.build.version.emui" to "EMUI",
            "ro.build.version.magic" to "MAGICUI",
            "ro.build.version.opporom" to "COLOROS",
            "ro.vivo.os.version" to "FUNTOUCH",
            "ro.smartisan.version" to "SMARTISAN",
            "ro.flyme.published" to "FLYME"
        )

        // maker (Build.MANUFACTURER) -> ROM name
        private val MAKER_ROMS = mapOf(
            "xiaomi" to "MIUI",
            "redmi" to "MIUI",
            "huawei" to "EMUI",
            "honor" to "MAGICUI",
            "oppo" to "COLOROS",
            "realme" to "COLOROS",
            "oneplus" to "COLOROS",
            "vivo" to "FUNTOUCH",
            "meizu" to "FLYME",
            "smartisan" to "SMARTISAN",
            "samsung" to "ONEUI"
        )

        private var sName: String? = null

        fun getName(): String {
            sName?.let { return it }
            var name = ROM_PROPERTIES.entries.firstOrNull { getProp(it.key).isNotEmpty() }?.value
            if (name == null && Build.DISPLAY?.lowercase(Locale.ROOT)?.contains("flyme") == true) {
                name = "FLYME"
            }
            if (name == null) {
                name = MAKER_ROMS[Build.MANUFACTURER?.lowercase(Locale.ROOT) ?: ""] ?: ""
            }
            sName = name
            return name
        }

        /**
         * android.os.SystemProperties is hidden, so it is reached by reflection; "" when unset.
         */
        private fun getProp(key: String): String {
            return try {
                val clazz = Class.forName("android.os.SystemProperties")
                (clazz.getMethod("get", String::class.java).invoke(null, key) as? String) ?: ""
            } catch (e: Throwable) {
                ""
            }
        }
    }
}
