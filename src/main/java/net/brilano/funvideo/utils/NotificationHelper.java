/*
 * Posts, updates and cancels notifications through the application context, and hands out
 * increasing notification ids from two counters. Callers choose the id. Posting again with the
 * same id replaces the earlier notification, and cancel(id) removes it by that same id.
 */
package net.brilano.funvideo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;

public class NotificationHelper {

    /**
     * Both counters start at 0xFFF (4095) and grow by one per call, independently of each other.
     */
    private static int idSeq = 0xFFF;
    private static int progressIdSeq = 0xFFF;

    public static void show(String title, String content, int id) {
        Context context = FunVideoApplication.getApp();
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.drawable.notification_icon);
        NotificationManager notifMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifMgr.notify(id, builder.build());
    }

    /**
     * setAutoCancel removes the notification once tapped, and the tap fires intent, which is set
     * on the built Notification rather than through the builder.
     */
    public static void showWithIntent(
            String title,
            String content,
            int id,
            PendingIntent intent,
            int progress) {
        Context context = FunVideoApplication.getApp();

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.notification_icon);

        // -1 skips the builder.setNumber(progress) call.
        if (progress != -1) {
            // The progress value is shown as the notification's number, e.g. 42 shows 42.
            builder.setNumber(progress);
        }
        NotificationManager notifMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.contentIntent = intent;
        notifMgr.notify(id, notification);
    }

    public static void cancel(int id) {
        Context context = FunVideoApplication.getApp();
        NotificationManager notifMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifMgr.cancel(id);
    }

    /**
     * Returns the current value and then increments it, so the first call gives 4095.
     */
    public static int nextId() {
        return idSeq++;
    }

    public static int nextProgressId() {
        return progressIdSeq++;
    }
}
