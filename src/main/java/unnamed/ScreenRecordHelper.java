package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ralreno.oncon.R;

/**
 * The ongoing notification that tells the user the screen is being shared.
 */
public class ScreenRecordHelper {
    private static final String CHANNEL = "screen_share";
    private static final int NOTIFICATION_ID = 5001;
    private static boolean started;

    public static synchronized void start(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.screen_share_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(context.getString(R.string.screen_share_on))
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        started = true;
    }

    public static synchronized void stop(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        started = false;
    }

    public static synchronized boolean isStarted() {
        return started;
    }
}
