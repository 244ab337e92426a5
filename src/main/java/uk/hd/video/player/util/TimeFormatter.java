package uk.hd.video.player.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on: 0 gives "00:00". */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Epoch milliseconds as local date and time, e.g. "05 Mar 2021, 09:41 PM". */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(millis));
    }

    /** Whole minutes in the milliseconds, rounded down. */
    public static int toMinutes(long millis) {
        return (int) TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    /** True from 06:00 to 17:59 local time: the automatic theme is light then, dark otherwise. */
    public static boolean isDaytime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }
}
