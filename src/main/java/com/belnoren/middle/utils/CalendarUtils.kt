/*
 * Checks for and adds events in the system calendar through its content provider. isNoCalendarData
 * queries Events by title. addCalendarEvent gets a calendar id from getCalendarId, inserts a
 * one-hour event, and then inserts a reminder for the new event's id. getCalendarId uses the first
 * calendar row it finds, or inserts a local calendar under this app's account. Failures are logged
 * and returned as true from the check or false from the add, and neither method throws.
 */
package com.belnoren.middle.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import com.belnoren.middle.extensions.log
import java.util.TimeZone

/**
 * Events in the system calendar through the calendar provider (needs READ/WRITE_CALENDAR).
 */
class CalendarUtils {
    /**
     * The account and calendar names are used only when getCalendarId has to create a calendar.
     */
    companion object {
        private const val TAG = "CalendarUtils::"

        private const val ACCOUNT_NAME = "belnoren"
        /**
         * A local account, which needs no sync service. Creating it requires the sync-adapter
         * query parameters used in getCalendarId.
         */
        private const val ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL
        private const val CALENDAR_NAME = "belnoren"

        // an added event lasts one hour
        private const val EVENT_DURATION = 60 * 60 * 1000L

        /**
         * True when the calendar holds no event with this title.
         */
        fun isNoCalendarData(context: Context, title: String): Boolean {
            // Matches on the exact title only. A null cursor or any exception, for example a
            // missing permission, returns true, the same as finding no event.
            return try {
                context.contentResolver.query(
                    CalendarContract.Events.CONTENT_URI,
                    arrayOf(CalendarContract.Events._ID),
                    "${CalendarContract.Events.TITLE} = ?",
                    arrayOf(title),
                    null
                )?.use { it.count == 0 } ?: true
            } catch (e: Exception) {
                log("isNoCalendarData: ${e.message}", TAG)
                true
            }
        }

        /**
         * Adds an event starting at startMillis with a reminder reminderMinutes before it; the
         * app's own local calendar is created when the phone has none. False when it could not be
         * written.
         */
        fun addCalendarEvent(
            context: Context,
            title: String?,
            description: String?,
            startMillis: Long,
            reminderMinutes: Int
        ): Boolean {
            try {
                // If there is no calendar and none could be created, the method returns false
                // before anything is written.
                val calendarId = getCalendarId(context) ?: return false
                val event = ContentValues().apply {
                    put(CalendarContract.Events.CALENDAR_ID, calendarId)
                    // Null title and description are stored as empty text.
                    put(CalendarContract.Events.TITLE, title ?: "")
                    put(CalendarContract.Events.DESCRIPTION, description ?: "")
                    put(CalendarContract.Events.DTSTART, startMillis)
                    // Example: a start at 10:00 gives an end at 11:00.
                    put(CalendarContract.Events.DTEND, startMillis + EVENT_DURATION)
                    // Marks the event as having an alarm. The actual reminder row is inserted
                    // below.
                    put(CalendarContract.Events.HAS_ALARM, 1)
                    // The event is tagged with the device's current time zone id.
                    put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
                }
                // A null insert result means the event was not written.
                val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, event)
                    ?: return false
                val reminder = ContentValues().apply {
                    // The new event's id is the last path segment of the returned Uri, for example
                    // ".../events/42" gives 42. A non-numeric segment returns false from
                    // addCalendarEvent itself, because apply is inline.
                    put(CalendarContract.Reminders.EVENT_ID, eventUri.lastPathSegment?.toLongOrNull() ?: return false)
                    // The alert fires reminderMinutes before DTSTART.
                    put(CalendarContract.Reminders.MINUTES, reminderMinutes)
                    put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                }
                // True only if the reminder row was inserted. If that insert fails, the event row
                // already written stays in the calendar.
                return context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null
            } catch (e: Exception) {
                log("addCalendarEvent: ${e.message}", TAG)
                return false
            }
        }

        /**
         * The first calendar on the phone, else the app's own, added as a local account.
         */
        private fun getCalendarId(context: Context): Long? {
            // Takes the first row the provider returns, from any account and with no ordering. It
            // may therefore not be this app's calendar.
            context.contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI,
                arrayOf(CalendarContract.Calendars._ID),
                null, null, null
            )?.use {
                // use closes the cursor even when returning from inside it.
                if (it.moveToFirst()) return it.getLong(0)
            }
            // The new calendar belongs to the local account, owned with full access, visible, and
            // synced.
            val values = ContentValues().apply {
                put(CalendarContract.Calendars.NAME, CALENDAR_NAME)
                put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME)
                put(CalendarContract.Calendars.VISIBLE, 1)
                put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
                put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
                put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
                put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            }
            // a local calendar can only be added as its sync adapter
            val uri: Uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build()
            // The new calendar's id comes from the returned Uri. It is null when the insert fails
            // or the id is not numeric.
            return context.contentResolver.insert(uri, values)?.lastPathSegment?.toLongOrNull()
        }
    }
}
