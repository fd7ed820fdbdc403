/*
 * Static helpers for the main screens: a relative time label, opening an app's store page, and
 * dispatching a popularize action to a store page or a web page.
 */
package net.brilano.funvideo.main.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Popularize;

public class MainUtils {
    /**
     * Throws IllegalStateException on null input. Gaps under a minute, future times included, read
     * as just now; under an hour the whole minutes are joined straight to a suffix string, so
     * 150000 ms gives 2 plus the suffix; older times show month, day and 12-hour time in the
     * default locale.
     */
    public static String formatTimeAgo(Context context, org.joda.time.DateTime time) {
        if(context == null || time == null) {
            throw new IllegalStateException();
        }

        final Date now = new Date();
        final Date createTime = time.toDate();
        final long diff = now.getTime() - createTime.getTime();
        final long minute = 60 * 1000;
        final long hour = 60 * minute;
        if (diff < minute) {
            return context.getString(R.string.message_just_now);
        } else if (diff < hour) {
            final long minutes = diff / minute;
            final String min = context.getString(R.string.video_preview_mins);
            return minutes + min;
        } else {
            return new SimpleDateFormat("MMM dd, hh:mm aaa").format(createTime);
        }

    }

    public static void openMarket(Context context, String uri) {
        boolean opened = false;
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + uri));
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        // Among the activities that resolve the market URI, only one from the Play Store package
        // is launched directly; NEW_TASK lets this work from a non-activity context.
        for (ResolveInfo info : infos) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                final ActivityInfo activity = info.activityInfo;
                final ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // we got the activity now lets launch it
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(componentName);
                context.startActivity(intent);
                opened = true;
                break;
            }
        }

        // Falls back to the store web page when no Play Store activity matched.
        if (!opened) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + uri)));
        }
    }

    public static void handlePopularize(Context context, Popularize p) {
        final String type = p.getAction().getType();
        // Only these two action types are handled; any other type does nothing.
        if ("vnd.fideo.popularize.action/google".equals(type)) {
            openMarket(context, p.getAction().getUri());
        } else if ("vnd.fideo.popularize.action/web".equals(type)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(p.getAction().getUri()));
            context.startActivity(intent);
        }
    }

}
