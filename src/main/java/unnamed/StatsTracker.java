package unnamed;

import android.os.SystemClock;

import com.ralreno.core.util.Log;

/**
 * Counts the video frames sent since the connection opened and logs the frame rate.
 */
public class StatsTracker {
    private long start = SystemClock.elapsedRealtime();
    private int frames;

    public void reset() {
        start = SystemClock.elapsedRealtime();
        frames = 0;
    }

    public void recordFrame() {
        frames++;
        long elapsed = SystemClock.elapsedRealtime() - start;
        if (frames % 100 == 0 && elapsed > 0) {
            Log.debug("StatsTracker", frames + " frames, fps " + frames * 1000 / elapsed);
        }
    }
}
