package com.galdetec.download.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AppStorageConfig;
import unnamed.IDownloadService;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static final int SIZE = 64 * 1024, HALF = SIZE / 2;

    private HttpServer server;
    private String base;
    // Range header of each request, per path ("-" for none)
    private final Map<String, List<String>> ranges = new ConcurrentHashMap<>();
    // paths answered with 500
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    // "/slow..." paths send half the file, then wait for their gate
    private final Map<String, CountDownLatch> gates = new ConcurrentHashMap<>();
    private ServiceController<DownloadService> controller;
    private DownloadService service;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        controller = Robolectric.buildService(DownloadService.class, command(-1)).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        gates.values().forEach(CountDownLatch::countDown);
        controller.destroy();
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.computeIfAbsent(path, k -> new ArrayList<>()).add(range == null ? "-" : range);
        if (failing.contains(path)) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        byte[] body = body(path);
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        ex.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
        try (OutputStream out = ex.getResponseBody()) {
            if (path.startsWith("/slow") && range == null) {
                out.write(body, 0, HALF);
                out.flush();
                gate(path).await(10, TimeUnit.SECONDS);
                from = HALF;
            }
            out.write(body, from, SIZE - from);
        } catch (InterruptedException | IOException ignored) {
        }
    }

    private CountDownLatch gate(String path) {
        return gates.computeIfAbsent(path, k -> new CountDownLatch(1));
    }

    private static byte[] body(String path) {
        byte[] b = new byte[SIZE];
        new Random(path.hashCode()).nextBytes(b);
        return b;
    }

    private static Intent command(int type) {
        return new Intent("com.galdetec.download.services.IDownloadService").putExtra("type", type);
    }

    private void send(int type, String path) {
        controller.withIntent(command(type).putExtra("url", base + path)).startCommand(0, 1);
    }

    private void add(String path) {
        controller.withIntent(command(7).putExtra("download_data", data(path))).startCommand(0, 1);
    }

    private DownloadData data(String path) {
        return new DownloadData(base + path, path.substring(1) + ".mp3");
    }

    private static File file(String path) {
        return new File(Environment.getExternalStorageDirectory(),
                AppStorageConfig.rootDir + "/oncon/download" + path + ".mp3");
    }

    private static void await(BooleanSupplier done, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private void awaitWhole(String path) throws Exception {
        await(() -> file(path).length() == SIZE && !service.downloader.isDownloading(base + path), path);
        assertArrayEquals(body(path), Files.readAllBytes(file(path).toPath()));
    }

    private void awaitHalf(String path) throws InterruptedException {
        await(() -> file(path).length() == HALF, path + " half");
    }

    @Test
    public void addedFilesArriveWholeOncePerUrl() throws Exception {
        add("/a");
        add("/b");
        add("/a");
        controller.withIntent(command(7).putExtra("download_data", new DownloadData("", "x"))).startCommand(0, 1);
        assertFalse(service.downloader.hasTask(""));
        // type 5 starts only the URL it names
        send(5, "/a");
        awaitWhole("/a");
        assertFalse(file("/b").exists());
        assertFalse(service.downloader.isRunning());
        // type 3 on a manager that does not run starts all queued tasks
        controller.withIntent(command(3)).startCommand(0, 1);
        awaitWhole("/b");
        assertTrue(service.downloader.isRunning());
        assertEquals(List.of("-"), ranges.get("/a"));
        assertEquals(List.of("-"), ranges.get("/b"));
    }

    @Test
    public void pausedTasksContinueWhereTheyStoppedAndStoppedOnesAreDropped() throws Exception {
        controller.withIntent(command(3)).startCommand(0, 1);
        add("/slow1");
        add("/slow2");
        add("/slow3");
        awaitHalf("/slow1");
        awaitHalf("/slow2");
        awaitHalf("/slow3");
        send(6, "/slow1");
        send(6, "/slow2");
        send(4, "/slow3");
        assertFalse(service.downloader.isDownloading(base + "/slow1"));
        assertFalse(service.downloader.hasTask(base + "/slow3"));
        // the old connections deliver the rest now, which must not reach the files
        gates.values().forEach(CountDownLatch::countDown);
        // type 6 again re-queues from the store; type 11 resumes the other paused task
        send(6, "/slow1");
        controller.withIntent(command(11)).startCommand(0, 1);
        awaitWhole("/slow1");
        awaitWhole("/slow2");
        assertEquals(List.of("-", "bytes=" + HALF + "-"), ranges.get("/slow1"));
        assertEquals(List.of("-", "bytes=" + HALF + "-"), ranges.get("/slow2"));
        send(5, "/slow3");
        assertEquals(HALF, file("/slow3").length());
        assertEquals(1, ranges.get("/slow3").size());
    }

    @Test
    public void failedTaskIsRetriedByRefreshAndBinderClientsDownload() throws Exception {
        failing.add("/e");
        controller.withIntent(command(3)).startCommand(0, 1);
        add("/e");
        await(() -> ranges.containsKey("/e") && !service.downloader.isDownloading(base + "/e"), "error");
        assertTrue(service.downloader.hasTask(base + "/e"));
        assertFalse(file("/e").exists());
        failing.clear();
        controller.withIntent(command(9)).startCommand(0, 1);
        awaitWhole("/e");

        IDownloadService binder = (IDownloadService) service.onBind(command(-1));
        binder.addTask(data("/c"));
        awaitWhole("/c");

        // After type 8 releases the manager, commands and the binder go on with a new one.
        controller.withIntent(command(8)).startCommand(0, 1);
        controller.withIntent(command(3)).startCommand(0, 1);
        binder.addTask(data("/d"));
        awaitWhole("/d");
    }
}
