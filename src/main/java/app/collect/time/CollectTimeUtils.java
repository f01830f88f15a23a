/*
 * Computes local-midnight timestamps and query ranges from a given instant or the current clock,
 * using the default Calendar time zone. Each shift method moves the instant by days, months or
 * years, then truncates to 00:00:00.000 of the resulting day and writes a debug line through
 * FileLogger. getRecentRange and getRangeForType read System.currentTimeMillis once and build a
 * Range from these helpers, with the upper end one second before a midnight.
 */
package app.collect.time;

import android.util.Range;

import com.velvatra.common.utils.FileLogger;

import java.time.YearMonth;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class CollectTimeUtils {

    public static final CollectTimeUtils INSTANCE = new CollectTimeUtils();

    /** 增加n天，取当天 00:00:00 */
    public static final long addDays(long time, long day) {
        // Adds a fixed 86,400,000 ms per day rather than calendar days; the truncation below then
        // keeps only the date the sum lands on. Fields 1, 2 and 5 are Calendar.YEAR, MONTH and
        // DAY_OF_MONTH.
        long addDays = TimeUnit.DAYS.toMillis(day);
        long destTime = addDays + time;
        Calendar newDate = Calendar.getInstance();
        newDate.setTimeInMillis(destTime);
        int year = newDate.get(1);
        int month = newDate.get(2);
        int day2 = newDate.get(5);
        newDate.set(year, month, day2, 0, 0, 0);
        // set(year, month, day, h, m, s) leaves MILLISECOND untouched, so it is cleared
        // separately; for example 14:30:12.345 becomes 00:00:00.000.
        newDate.set(Calendar.MILLISECOND, 0);
        long timeInMillis = newDate.getTimeInMillis();
        // The logged month is Calendar's 0-based value, so January appears as 0.
        FileLogger.debugWithTag(
                "CollectTimeUtils",
                "increaseDays current:" + time +
                        " day:" + day + " -> " + year + "-" + month + "-" + day2 + " time:" + timeInMillis
        );
        return timeInMillis;
    }

    /** 减少n天 */
    public static final long subtractDays(long time, long days) {
        long destTime = time - TimeUnit.DAYS.toMillis(days);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(destTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timeInMillis = calendar.getTimeInMillis();
        FileLogger.debugWithTag(
                "CollectTimeUtils",
                "decreaseDays current:" + time +
                        " day:" + days + " -> " + year + "-" + month + "-" + day + " time:" + timeInMillis
        );
        return timeInMillis;
    }

    public static final long subtractMonths(long time, long months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based and YearMonth months are 1-based, hence the +1 here and the
        // -1 when setting the calendar below.
        YearMonth minusMonths = YearMonth.of(year, month + 1).minusMonths(months);
        // Clamps to the target month's last day: March 31 minus 1 month lands in February, where
        // 31 is invalid, so day becomes 28, or 29 in a leap year.
        int day = minusMonths.isValidDay(dayOfMonth) ? dayOfMonth : minusMonths.lengthOfMonth();
        calendar.set(minusMonths.getYear(), minusMonths.getMonthValue() - 1, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timeInMillis = calendar.getTimeInMillis();
        FileLogger.debugWithTag(
                "CollectTimeUtils",
                "decreaseMonths current:" + time +
                        " month:" + months + " -> " + minusMonths + "-" + dayOfMonth + " time:" + timeInMillis
        );
        return timeInMillis;
    }

    /** 减少n年 */
    public static final long subtractYears(long time, long years) {
        // Works through months, so February 29 minus 1 year clamps to February 28.
        return subtractMonths(time, years * 12);
    }

    /** 当天范围 */
    public static final Range<Long> getRecentRange() {
        long todayZeroHour;
        long oneDayAfter;
        long currentTime = System.currentTimeMillis();
        oneDayAfter = addDays(currentTime, 1L);
        todayZeroHour = getDayStart(currentTime);
        // Range runs from today 00:00:00.000 to today 23:59:59.000, because the upper end is
        // tomorrow's midnight minus 1000 ms.
        return new Range<>(Long.valueOf(todayZeroHour), Long.valueOf(getDayStart(oneDayAfter) - 1000));
    }

    public static final long getDayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timeInMillis = calendar.getTimeInMillis();
        FileLogger.debugWithTag("CollectTimeUtils", "getDayZeroHour current:" + time + " -> " + year + "-" + month + "-" + day + " time:" + timeInMillis);
        return timeInMillis;
    }

    public static final Range<Long> getRangeForType(int type) {
        long subtractDays;
        long dayZeroHour;
        long currentTime = System.currentTimeMillis();
        long startTime = 0L;
        // Type 0 starts 7 days back, 1 one month back, 2 three months back and 3 one year back,
        // each at midnight. Any other value starts at the untruncated current instant, which is
        // later than the end bound.
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        startTime = currentTime;
                    } else {
                        startTime = subtractYears(currentTime, 1L);
                    }
                }  else {
                    long threeMonthsAgo = subtractMonths(currentTime, 3L);
                    startTime = threeMonthsAgo;
                }
            } else {
                long oneMonthAgo = subtractMonths(currentTime, 1L);
                startTime = oneMonthAgo;
            }
        } else {
            subtractDays = subtractDays(currentTime, 7L);
            startTime = subtractDays;
        }
        dayZeroHour = getDayStart(currentTime);
        // End is yesterday 23:59:59.000, so today is excluded. At noon on day D with type 0, the
        // range is D-7 00:00:00 to D-1 23:59:59.
        return new Range<>(Long.valueOf(startTime), Long.valueOf(dayZeroHour - 1000));
    }
}
