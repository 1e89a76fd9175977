package unnamed;

import android.os.SystemClock;

import com.ralreno.core.util.Log;

/**
 * Measures the video bit rate sent over windows of windowMs milliseconds and logs it.
 */
public class BitrateLimiter {
    private final int windowMs;
    private long windowStart = SystemClock.elapsedRealtime();
    private long bytes;

    public BitrateLimiter(int windowMs) {
        this.windowMs = windowMs;
    }

    public void update(int size) {
        bytes += size;
        long now = SystemClock.elapsedRealtime();
        if (now - windowStart >= windowMs) {
            Log.debug("BitrateLimiter", "kbit/s " + bytes * 8 / (now - windowStart));
            windowStart = now;
            bytes = 0;
        }
    }
}
