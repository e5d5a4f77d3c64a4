/*
 * Formats epoch times for display and classifies exam time windows. Formatters come from a
 * per-thread cache, because SimpleDateFormat keeps mutable state and must not be shared across
 * threads. getTimeFormatText sorts the age of a date into years, months, days, hours or minutes.
 * The exam helpers parse millisecond strings with toLongSafe and treat zero or bad input as
 * absent.
 */
package com.belnoren.middle.extensions

import com.belnoren.home.bean.ExamStatus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * 时间工具类
 */
class TimeUtils {
  companion object {
    private const val TAG = "TimeExtension"

    private const val UNIT_MINUTE = 1L * 60 * 1000
    private const val UNIT_HOUR = 1L * 60 * 60 * 1000
    private const val UNIT_DAY = 1L * 60 * 60 * 24 * 1000
    /**
     * A month is fixed at 31 days and a year at 12 such months, which is 372 days, so the counts
     * are approximate.
     */
    private const val UNIT_MONTH = 1L * 60 * 60 * 24 * 31 * 1000
    private const val UNIT_YEAR = 1L * 60 * 60 * 24 * 31 * 12 * 1000
    private val SDF_THREAD_LOCAL = object : ThreadLocal<MutableMap<String, SimpleDateFormat>>() {
      override fun initialValue(): MutableMap<String, SimpleDateFormat> {
        return HashMap()
      }
    }

    /**
     * The first call for a pattern on a thread builds and stores the formatter, and later calls on
     * that thread reuse it.
     */
    fun getSafeDateFormat(pattern: String): SimpleDateFormat {
      var sdf: SimpleDateFormat? = SDF_THREAD_LOCAL.get()?.get(pattern)
      if (sdf == null) {
        sdf = SimpleDateFormat(pattern)
        SDF_THREAD_LOCAL.get()?.put(pattern, sdf)
      }
      return sdf
    }

    fun getDefaultFormat(): SimpleDateFormat {
      return getSafeDateFormat("yyyy.MM.dd HH:mm:ss")
    }

    /**
     * 转换时间为 一年前、一月前等标准
     * @param date     Date
     * @return String
     */
    fun getTimeFormatText(date: Date?): String? {
      if (date == null) {
        return null
      }
      //获取时间差
      val diff = System.currentTimeMillis() - date.time
      val r: Long
      if (diff > UNIT_YEAR) {
        r = diff / UNIT_YEAR
        return r.toString() + "年前"
      }
      if (diff > UNIT_MONTH) {
        r = diff / UNIT_MONTH
        return r.toString() + "个月前"
      }
      if (diff > UNIT_DAY) {
        r = diff / UNIT_DAY
        return r.toString() + "天前"
      }
      if (diff > UNIT_HOUR) {
        r = diff / UNIT_HOUR
        return r.toString() + "个小时前"
      }
      if (diff > UNIT_MINUTE) {
        r = diff / UNIT_MINUTE
        return r.toString() + "分钟前"
      }
      return "刚刚"
    }

    /**
     * 获取考试显示时间
     * @param startTime String
     * @param endTime String
     * @return String
     */
    fun getExamShowTime(
      startTime: String?,
      endTime: String?
    ): String {
      val startTimeLong = startTime.toLongSafe(0)
      val endTimeLong = endTime.toLongSafe(0)
      if (startTimeLong <= 0 || endTimeLong <= 0) {
        return ""
      }
      val commonDate = getSafeDateFormat("yyyy.MM.dd")
      val dayDateTime = getSafeDateFormat("yyyy.MM.dd HH:mm")
      val hourMin = getSafeDateFormat("HH:mm")
      val startDate = Date(startTimeLong)
      val endDate = Date(endTimeLong)
      val startCommonTime = commonDate.format(startDate)
      val endCommonTime = commonDate.format(endDate)
      val startDayTime = dayDateTime.format(startDate)
      val endDayTime = hourMin.format(endDate)

      // If the start and end fall on different days, both dates are shown. On the same day, the
      // start date and time are shown, followed by only the end's hours and minutes.
      return if (!isSameDay(startDate, endDate)) "${startCommonTime} - ${endCommonTime}" else "${startDayTime}-${endDayTime}"
    }

    private fun isSameDay(startDate: Date, endDate: Date): Boolean {
      val calA = Calendar.getInstance()
      val calB = Calendar.getInstance()

      calA.time = startDate
      calB.time = endDate
      // Compares era, year and day-of-year in the default time zone, which is the same zone the
      // formatters use.
      return (calA[Calendar.ERA] == calB[Calendar.ERA] && calA[Calendar.YEAR] == calB[Calendar.YEAR]
        && calA[Calendar.DAY_OF_YEAR] == calB[Calendar.DAY_OF_YEAR])
    }

    fun getExamStatus(startTime: String?, endTime: String?) : ExamStatus {
      val startTimeLong = startTime.toLongSafe(0)
      val endTimeLong = endTime.toLongSafe(0)
      // Missing or invalid times count as not started. Both bounds are inclusive, so a current
      // time equal to the start or to the end counts as in progress.
      if (startTimeLong <= 0 || endTimeLong <= 0) {
        return ExamStatus.NOT_START
      }
      val curTime = System.currentTimeMillis()
      return if (curTime < startTimeLong) {
        ExamStatus.NOT_START
      } else if (startTimeLong <= curTime && curTime <= endTimeLong) {
        ExamStatus.IN_PROGRESS
      } else {
        ExamStatus.OVER
      }
    }
  }
}
