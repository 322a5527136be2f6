/*
 * Formats times and durations for display. getTimeDescription places a time against local midnight
 * and steps back by days, picking a pattern for each range; getCallingTime and getTimeZhCN split a
 * count of seconds by plain integer arithmetic; isTheTimeLater compares against the current clock.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.util.interfaces.ITimeUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class TimeUtils implements ITimeUtils {

    private static final int[] WEEK_DAYS = {R.string.time_week_1, R.string.time_week_2, R.string.time_week_3,
            R.string.time_week_4, R.string.time_week_5, R.string.time_week_6, R.string.time_week_7};

    @RootContext
    Context context;

    /**
     * Today "HH:mm"; yesterday "Yesterday HH:mm"; two to six days ago the weekday and "HH:mm";
     * earlier this year "MM-dd HH:mm"; before that "yyyy-MM-dd HH:mm". A time in the future counts
     * as today.
     */
    @Override
    public String getTimeDescription(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String clock = format("HH:mm", then);

        Calendar startOfToday = Calendar.getInstance();
        // Local midnight in the device's time zone, the lower bound of today.
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);
        if (!then.before(startOfToday)) {
            return clock;
        }
        Calendar day = (Calendar) startOfToday.clone();
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (!then.before(day)) {
            return context.getString(R.string.time_yesterday) + " " + clock;
        }
        // Five more days back reaches the start of the sixth day before today, so this branch
        // covers two to six days ago.
        day.add(Calendar.DAY_OF_YEAR, -5);
        if (!then.before(day)) {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the 0
            // to 6 index into WEEK_DAYS.
            return context.getString(WEEK_DAYS[then.get(Calendar.DAY_OF_WEEK) - 1]) + " " + clock;
        }
        if (then.get(Calendar.YEAR) == startOfToday.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", then);
        }
        return format("yyyy-MM-dd HH:mm", then);
    }

    /**
     * 75000 ms gives "01:15", 3725000 ms "1:02:05"; with withHour 75000 ms gives "0:01:15".
     */
    @Override
    public String getCallingTime(long durationMillis, boolean withHour) {
        // Negative durations clamp to zero and leftover milliseconds are dropped: 75999 ms counts
        // as 75 s.
        long seconds = Math.max(0, durationMillis / 1000);
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (withHour || hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * 59 gives "00:59", 125 gives "02:05".
     */
    @Override
    public String getTimeZhCN(int seconds) {
        int s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public boolean isTheTimeLater(long time, long interval) {
        // A time in the future gives a negative difference, so false for any interval of zero or
        // more.
        return System.currentTimeMillis() - time > interval;
    }

    private String format(String pattern, Calendar calendar) {
        // A fresh SimpleDateFormat per call, so no formatter instance is shared between calls or
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }
}
