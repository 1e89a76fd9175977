package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Conference-change events waiting to be sent. Producers queue under the lock; ConfCacheFlushTask
 * takes the batch and flushes it as one broadcast.
 */
public class ConfCache {
    /** Sent once per flushed batch, to the app's own package. */
    public static final String ACTION_CONF_CHANGED = "com.ralreno.oncon.action.CONF_CHANGED";

    private static final Object LOCK = new Object();
    private static final List<ConfManager> PENDING = new ArrayList<>();

    public static Object getLock() {
        return LOCK;
    }

    /** Hold getLock() while using this list. */
    public static List<ConfManager> getPendingEvents() {
        return PENDING;
    }

    public static void queue(ConfManager conf) {
        synchronized (LOCK) {
            PENDING.add(conf);
        }
    }

    /** An empty batch sends nothing. */
    public static void flush(Context context, List<?> events) {
        if (events.isEmpty()) {
            return;
        }
        context.sendBroadcast(new Intent(ACTION_CONF_CHANGED)
                .setPackage(context.getPackageName()));
    }
}
