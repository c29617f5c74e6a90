package unnamed

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * UTC calendars and skeleton-based date formats for the date range texts.
 */
object DateFormats {
    private const val UTC = "UTC"

    private fun utcTimeZone(): TimeZone = TimeZone.getTimeZone(UTC)

    /** Today at midnight, in UTC. */
    @JvmStatic
    fun todayCalendar(): Calendar {
        val today = Calendar.getInstance()
        val utc = utcCalendarOf(null)
        utc.clear()
        utc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        return utc
    }

    /** A UTC calendar, copied from [source] when one is given. */
    @JvmStatic
    fun utcCalendarOf(source: Calendar?): Calendar {
        val calendar = Calendar.getInstance(utcTimeZone())
        if (source == null) {
            calendar.clear()
        } else {
            calendar.timeInMillis = source.timeInMillis
        }
        return calendar
    }

    /** A UTC date format for the given skeleton, such as "MMMd" or "yMMMd". */
    @JvmStatic
    fun skeletonFormat(skeleton: String, locale: Locale): android.icu.text.DateFormat {
        val format = android.icu.text.DateFormat.getInstanceForSkeleton(skeleton, locale)
        format.timeZone = android.icu.util.TimeZone.getTimeZone(UTC)
        return format
    }
}
