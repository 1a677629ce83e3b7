/*
 * Static time helpers that format timestamps with SimpleDateFormat patterns and check whether a
 * timestamp falls within the current day or the last five minutes. Others convert elapsed-realtime
 * nanoseconds to wall-clock milliseconds and return the current epoch seconds.
 */
package com.lorvivel.internal;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String formatTime(final long timestamp, final String pattern){
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        // A new formatter is built per call, using the default locale and time zone;
        // SimpleDateFormat is not thread-safe, so a fresh instance avoids sharing one.
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(c.getTime());
    }

    private static final SimpleDateFormat format1 = new SimpleDateFormat("HH:mm", Locale.US);
    private static final SimpleDateFormat format2 = new SimpleDateFormat("MM/dd/yy");
    static Date date = new Date();

    /**
     * Month, day and four-digit year with no separators, followed by 24-hour time.
     */
    public static String DEFAULT_DATE_PATTERN = "MMddyyyy HH:mm:ss";

    public static String formatDefaultTime(long timestamp){

        final Calendar c  = Calendar.getInstance();
        c.setTimeInMillis(timestamp);

        final SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_PATTERN);
        return format.format(c.getTime());

    }

    public static boolean isToday(final long timestamp) {
        final long todayMidnight, todayEnd;
        // Both bounds come from today's date in the default time zone, and the comparison is
        // inclusive at each end.
        final Calendar c  = Calendar.getInstance();

        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 1);
        todayMidnight = c.getTimeInMillis();

        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        todayEnd = c.getTimeInMillis();

        return timestamp >= todayMidnight && timestamp <= todayEnd;
    }

    public static boolean isRecent(long timestamp) {
        final Calendar now = Calendar.getInstance();
        final long currentTimeInMillis = now.getTimeInMillis();

        // Future timestamps and a timestamp equal to now return false; otherwise a timestamp at
        // most 300000 ms (five minutes) old counts as recent.
        if(currentTimeInMillis>timestamp){
            return (currentTimeInMillis - timestamp) <= 300000L;

        }

        return false;
    }

    /**
     * Convert an event timestamp from Android elapsed time reference to wall-clock unix time
     * (since epoc, but with millisecond resolution)
     * @param eventTimeElapsedRealtimeNanos Time in nanoseconds since android boot
     * @return Unix time with ms resolution (since epoc)
     */
    public static long toWallClockMillis(long eventTimeElapsedRealtimeNanos) {

        long currentElapsedTimeMillis = SystemClock.elapsedRealtime();
        long currentUnixTimeMillis = System.currentTimeMillis();
        // offset is the wall-clock time at boot. For example, with elapsedRealtime at 50,000 ms
        // and currentTimeMillis at 1,000,000 ms the offset is 950,000, so an event at
        // 40,000,000,000 ns (40,000 ms) maps to 990,000 ms.
        long offset = currentUnixTimeMillis - currentElapsedTimeMillis;

        // Integer division drops the sub-millisecond part of the nanoseconds.
        return (eventTimeElapsedRealtimeNanos / 1000000L) + offset;
    }

    public static long currentEpochSeconds() {
        // Integer division truncates, so 1,999 ms gives 1 second.
        return System.currentTimeMillis()/1000L;
    }

}
