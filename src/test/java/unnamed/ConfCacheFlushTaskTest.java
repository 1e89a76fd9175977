/*
 * Two threads each queue 500 conference-change events into the static ConfCache, then one
 * ConfCacheFlushTask drains them all. The whole backlog must produce exactly one
 * ACTION_CONF_CHANGED broadcast and leave no pending events.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ConfCacheFlushTaskTest {

    @Test
    public void twoProducersOneFlushOneBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfManager conf = new ConfManager();
        Runnable producer = () -> {
            for (int i = 0; i < 500; i++) {
                ConfCache.queue(conf);
            }
        };
        Thread a = new Thread(producer), b = new Thread(producer);
        a.start();
        b.start();
        a.join();
        b.join();
        // A count of 1000 shows no queue call was lost while both threads were adding at once.
        assertEquals(1000, ConfCache.getPendingEvents().size());

        TaskRunner.run(new ConfCacheFlushTask(app));
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // The broadcast is polled for up to five seconds rather than expected as soon as run
        // returns.
        for (long end = System.currentTimeMillis() + 5000; sent.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Thread.sleep(50); // no second broadcast follows
        assertEquals(1, sent.size());
        assertEquals(ConfCache.ACTION_CONF_CHANGED, sent.get(0).getAction());
        assertTrue(ConfCache.getPendingEvents().isEmpty());
    }
}
