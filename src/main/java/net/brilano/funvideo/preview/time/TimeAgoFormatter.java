/*
 * Turns a Joda DateTime into a short elapsed-time label made of a whole count followed by a
 * localized unit string. formatTimeAgo appends a localized "ago" string to it, and formatTimeSince
 * returns the bare label. formatTime measures the gap from the device clock and tries years,
 * months, days, hours and minutes in that order, returning the first unit whose count is positive.
 */
package net.brilano.funvideo.preview.time;

import android.content.Context;

import java.util.Date;

import net.brilano.funvideo.R;

import org.joda.time.DateTime;

public class TimeAgoFormatter {

    private static String formatTime(Context context, DateTime dt) {
        if (context == null) {
            return "";
        }
        if (dt == null) {
            // A missing date is shown as one minute rather than failing.
            return "1" + context.getString(R.string.video_preview_mins);
        }

        DateTime date = dt;

        Date now = new Date();
        long diffInMilliSeconds = now.getTime() - date.toDate().getTime();

        long MILLISECOND_MINUTE = 60 * 1000;
        long MILLISECOND_HOUR = 60 * 60000;
        long MILLISECOND_DAY = 24 * MILLISECOND_HOUR;
        // Months are a flat 30 days and years are 12 such months, so 400 days gives 400 / 360 = 1
        // year, and 359 days gives 11 months.
        long MILLISECOND_MONTH = 30 * MILLISECOND_DAY;
        long MILLISECOND_YEAR = 12 * MILLISECOND_MONTH;

        long diffInYear = diffInMilliSeconds / MILLISECOND_YEAR;
        if (diffInYear > 0) return diffInYear + context.getString(R.string.video_preview_years);

        long diffInMonth = diffInMilliSeconds / MILLISECOND_MONTH;
        if (diffInMonth > 0) return diffInMonth + context.getString(R.string.video_preview_mons);

        long diffInDay = diffInMilliSeconds / MILLISECOND_DAY;
        if (diffInDay > 0) return diffInDay + context.getString(R.string.video_preview_days);

        long diffInHour = diffInMilliSeconds / MILLISECOND_HOUR;
        if (diffInHour > 0) return diffInHour + context.getString(R.string.video_preview_hours);

        long diffInMinute = diffInMilliSeconds / MILLISECOND_MINUTE;
        if (diffInMinute > 0) {
            return diffInMinute + context.getString(R.string.video_preview_mins);
        }

        // Gaps under a minute end here as one minute, and so do future dates, whose difference is
        // negative.
        return "1" + context.getString(R.string.video_preview_mins);
    }

    public static String formatTimeAgo(Context context, DateTime dateTime) {
        return formatTime(context, dateTime) + context.getResources().getString(R.string.video_preview_ago);
    }

    public static String formatTimeSince(Context context, DateTime creationDateTime) {
        return formatTime(context, creationDateTime);
    }
}
