/*
 * Keeps download tasks keyed by URL in insertion order and runs them on a pool of three threads.
 * Each worker streams the response body into a file named by FileName or by the URL's last path
 * segment. Every state change happens under the manager's monitor. A worker checks its run number
 * under that same monitor before reading the file length and before writing each chunk, so pause,
 * stop or release stops it at the next chunk. finish records DONE or ERROR only while the run
 * number still belongs to that worker.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.galdetec.download.services.DownloadData;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.db.DownloadSongsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads songs over HTTP(S) on worker threads into the download folder under external storage.
 * A queued task waits until it is started or the manager runs (startTasks). A paused task keeps
 * its partial file, and every start continues from that file's length with a Range request.
 */
public class DownloadTaskManager {
    /**
     * WAITING means queued, DOWNLOADING means a worker was submitted, PAUSED is set by pauseTask,
     * DONE means finished and ERROR means failed; stopTask removes a task from the map instead of
     * giving it a state.
     */
    private static final int WAITING = 0, DOWNLOADING = 1, PAUSED = 2, DONE = 3, ERROR = 4;

    private static class Task {
        final DownloadData data;
        int state = WAITING;
        // Raised whenever the task is started, paused or dropped: a worker holding an older
        // number stops without writing.
        int run;

        Task(DownloadData data) {
            this.data = data;
        }
    }

    /**
     * Keyed by FileURL, so each URL is held once, and LinkedHashMap makes startTasks visit tasks
     * in the order they were added.
     */
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    /**
     * At most three downloads run at once; any further started task is already marked DOWNLOADING
     * while it waits inside the executor.
     */
    private final ExecutorService workers = Executors.newFixedThreadPool(3);
    private final DownloadSongsHelper songs = new DownloadSongsHelper("");
    /**
     * Set by startTasks and cleared by release; while it is false, addTask only queues.
     */
    private boolean running;

    public DownloadTaskManager(Context context) {
    }

    public static File downloadDir() {
        return new File(Environment.getExternalStorageDirectory(), AppStorageConfig.rootDir + "/oncon/download");
    }

    /** Stores the song, so that it can be re-queued later, and queues it. */
    public synchronized void addTask(DownloadData data) {
        // The song is saved on every call, even for a URL that is already downloading or done.
        songs.saveSong(data);
        Task task = tasks.get(data.FileURL);
        if (task == null) {
            task = new Task(data);
            tasks.put(data.FileURL, task);
        } else if (task.state == DOWNLOADING || task.state == DONE) {
            return;
        }
        task.state = WAITING;
        if (running) {
            start(task);
        }
    }

    public synchronized boolean hasTask(String url) {
        return tasks.containsKey(url);
    }

    public synchronized boolean isDownloading(String url) {
        Task task = tasks.get(url);
        return task != null && task.state == DOWNLOADING;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** Runs every queued task, and from now on each task as it is added. */
    public synchronized void startTasks() {
        running = true;
        for (Task task : tasks.values()) {
            if (task.state == WAITING) {
                start(task);
            }
        }
    }

    public synchronized void startTask(String url) {
        Task task = tasks.get(url);
        // Starts a waiting, paused or failed task whether or not the manager is running.
        if (task != null && task.state != DOWNLOADING && task.state != DONE) {
            start(task);
        }
    }

    public synchronized void pauseTask(String url) {
        Task task = tasks.get(url);
        if (task != null && task.state == DOWNLOADING) {
            task.state = PAUSED;
            // Raising run makes the worker quit at its next chunk; the partial file stays on disk
            // for the next start's Range request.
            task.run++;
        }
    }

    public synchronized void resumeTasks() {
        startAll(PAUSED);
    }

    /** Retries the tasks that ended in an error. */
    public synchronized void refreshTasks() {
        startAll(ERROR);
    }

    public synchronized void stopTask(String url) {
        // Raising run also discards any later finish from the worker; the file on disk is not
        // deleted.
        Task task = tasks.remove(url);
        if (task != null) {
            task.run++;
        }
    }

    public synchronized void release() {
        running = false;
        for (Task task : tasks.values()) {
            task.run++;
        }
        tasks.clear();
        // Interrupts running workers and drops queued ones; the pool is final and is never
        // recreated.
        workers.shutdownNow();
    }

    private void startAll(int state) {
        for (Task task : tasks.values()) {
            if (task.state == state) {
                start(task);
            }
        }
    }

    private void start(Task task) {
        task.state = DOWNLOADING;
        // Each start takes a fresh number. For example, a task started as run 1 and then paused
        // has run 2; restarting it gives run 3, so the first worker, still holding 1, stops.
        int run = ++task.run;
        workers.execute(() -> download(task, run));
    }

    private void download(Task task, int run) {
        String name = task.data.FileName;
        // A null or empty FileName falls back to the URL's last path segment.
        File file = new File(downloadDir(), TextUtils.isEmpty(name) ? Uri.parse(task.data.FileURL).getLastPathSegment() : name);
        HttpURLConnection c = null;
        OutputStream out = null;
        try {
            long have;
            synchronized (this) {
                if (task.run != run) {
                    return;
                }
                // The length is read under the lock after the run check; it is 0 for a missing
                // file, so the first attempt requests the whole file.
                have = file.length();
            }
            c = (HttpURLConnection) new URL(task.data.FileURL).openConnection();
            // For example, with 1048576 bytes already on disk the request sends Range:
            // bytes=1048576-, asking only for the rest.
            if (have > 0) {
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = c.getResponseCode();
            // Only 200 and 206 are accepted; any other code leads to ERROR through the catch.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + task.data.FileURL);
            }
            InputStream in = c.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                // Each chunk is written under the lock right after its run check, so no write
                // happens after a pause, stop or release.
                synchronized (this) {
                    if (task.run != run) {
                        return;
                    }
                    // The file is opened only when the first chunk arrives, so an empty body
                    // leaves an existing file untouched.
                    if (out == null) {
                        // A server that ignores the Range sends the whole file again (200).
                        out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL);
                    }
                    out.write(buf, 0, n);
                }
            }
            // Reached at end of stream; DONE is applied only if this run is still current.
            finish(task, run, DONE);
        } catch (Exception e) {
            Log.error(Constants.LOG_TAG, "download failed: " + task.data.FileURL, e);
            finish(task, run, ERROR);
        } finally {
            // Runs on every exit, including the early returns for a stale run, so the stream and
            // the connection are both closed.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private synchronized void finish(Task task, int run, int state) {
        // A stale worker's result is dropped, leaving PAUSED or the newer run's state as it is.
        if (task.run == run) {
            task.state = state;
        }
    }
}
