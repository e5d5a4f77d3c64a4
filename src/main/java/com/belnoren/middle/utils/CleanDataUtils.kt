/*
 * Measures and empties the app's internal cache folder, and the external cache folder when
 * external storage is mounted. Sizes are summed recursively and then formatted with two decimals
 * in the largest fitting unit from KB to TB. Clearing deletes the folders' children and keeps the
 * folders themselves.
 */
package com.belnoren.middle.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * Size and clearing of the app's cache folders (internal cache and, when mounted, external cache).
 */
class CleanDataUtils {
    companion object {

        /**
         * Total size of the cache folders, formatted, e.g. "0.00KB", "1.25MB".
         */
        fun getTotalCacheSize(context: Context): String {
            // Bytes summed over the internal cache folder, plus the external one when it is
            // mounted.
            var size = getFolderSize(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                size += getFolderSize(context.externalCacheDir)
            }
            return getFormatSize(size.toDouble())
        }

        /**
         * Deletes everything inside the cache folders (the folders stay).
         */
        fun clearAllCache(context: Context) {
            deleteContents(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                deleteContents(context.externalCacheDir)
            }
        }

        /**
         * A null folder, or one whose listing fails, deletes nothing.
         */
        private fun deleteContents(dir: File?) {
            dir?.listFiles()?.forEach { it.deleteRecursively() }
        }

        /**
         * Recursive sum of file lengths. A missing path, or a folder that cannot be listed, counts
         * as 0.
         */
        private fun getFolderSize(file: File?): Long {
            if (file == null || !file.exists()) return 0L
            if (file.isFile) return file.length()
            return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0L
        }

        /**
         * Always starts at KB, so small sizes show as fractions: 500 bytes gives "0.49KB".
         * 1,310,720 bytes gives 1280 KB, then 1.25, so "1.25MB". The loop stops at TB, and larger
         * values stay in TB.
         */
        private fun getFormatSize(size: Double): String {
            val units = arrayOf("KB", "MB", "GB", "TB")
            var value = size / 1024
            var index = 0
            while (value >= 1024 && index < units.size - 1) {
                value /= 1024
                index++
            }
            // Rounds half up to exactly two decimals, with no space before the unit.
            return BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[index]
        }
    }
}
