package unnamed;

import android.os.SystemClock;

/**
 * Guards against double clicks: a click within 500 ms of the last accepted one is fast.
 */
public class ClickUtil {
    public static final long INTERVAL = 500;
    private static long lastClick = -INTERVAL;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (Math.abs(now - lastClick) < INTERVAL) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
