package unnamed;

import com.ralreno.core.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on one background thread.
 */
public class TaskRunner {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TaskRunner");
        thread.setDaemon(true);
        return thread;
    });

    public static void run(final Task task) {
        EXECUTOR.execute(() -> {
            try {
                task.execute();
            } catch (Throwable t) {
                Log.error(t);
            }
        });
    }

    public abstract static class Task {
        public abstract void execute();
    }
}
