package me.torrenor.mobileedu.util.interfaces;

public interface ITimeUtils {

    /**
     * The time shown above a chat message: the clock time today, with "yesterday" or the weekday
     * in the last week, with the date before that.
     */
    String getTimeDescription(long time);

    /**
     * A call's length as "mm:ss", or "h:mm:ss" from one hour or when withHour is set.
     */
    String getCallingTime(long durationMillis, boolean withHour);

    /**
     * Seconds left of a countdown as "mm:ss".
     */
    String getTimeZhCN(int seconds);

    /**
     * True when more than interval ms have passed since time.
     */
    boolean isTheTimeLater(long time, long interval);
}
