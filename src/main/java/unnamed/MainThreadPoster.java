/*
 * Lazily creates a single shared holder for a Handler bound to the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class MainThreadPoster {
    private static MainThreadPoster instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Calling init replaces any existing instance. getInstance calls it on first use.
     */
    public static synchronized void init() {
        instance = new MainThreadPoster();
    }

    public static synchronized MainThreadPoster getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
