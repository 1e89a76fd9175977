/*
 * Exercises the screen-streaming code against a real nginx RTMP server that each test starts in
 * its own directory. The class is itself the PushEvent listener and appends open and close results
 * to events. await idles the main looper so that callbacks posted there arrive. recording parses
 * the FLV file nginx writes, so assertions compare exactly the tags the server received.
 * screenTools keeps static state (URL, counters, openLimit), which tests set directly, so tearDown
 * releases tools, restores openLimit and stops nginx.
 */
package net.brivora.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.MediaCodec;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;

import net.brivora.screenrecorder.service.ScreenChangeService;
import net.brivora.screenrecorder.service.ScreenRecordListenerService;
import net.brivora.screenrecorder.tools.screenTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.EncodedFrame;
import unnamed.PushEvent;
import unnamed.RtmpSender;
import unnamed.ScreenEncoder;
import unnamed.StreamConfig;

/** Every test touching screenTools is here: its native library loads in one sandbox only. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSharingTest implements PushEvent {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> events = new ArrayList<>();
    private File dir;
    private Process nginx;
    private screenTools tools;

    /** Runs the main looper until the check holds, for at most 10 s. */
    static void await(Callable<Boolean> check) throws Exception {
        // Fails with "timed out" once 10 s pass without the check holding.
        long end = System.currentTimeMillis() + 10000;
        while (!check.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int freePort() throws Exception {
        // Port 0 lets the system choose a free port; the socket closes before nginx binds, so the
        // port is only briefly known to be free.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Debian's nginx with the RTMP module on 127.0.0.1, recording to dir. */
    private String startServer() throws Exception {
        int port = freePort();
        // nanoTime keeps each server's directory, and so its recording and log, apart from earlier
        // runs.
        dir = new File("target/rtmp/" + System.nanoTime()).getAbsoluteFile();
        dir.mkdirs();
        File conf = new File(dir, "nginx.conf");
        // One foreground process without a daemon, so destroying the Process stops the server.
        // "record all" writes screen.flv into dir for the stream "screen" under application
        // "live".
        Files.writeString(conf.toPath(), "load_module /usr/lib/nginx/modules/ngx_rtmp_module.so;\n"
                + "daemon off; master_process off; pid nginx.pid; error_log error.log info; events {}\n"
                + "rtmp { server { listen 127.0.0.1:" + port + "; application live {"
                + " live on; record all; record_path " + dir + "; } } }\n");
        nginx = new ProcessBuilder("nginx", "-c", conf.getPath(), "-p", dir.getPath(), "-e", "error.log")
                .directory(dir).start();
        // nginx writes its pid once it listens.
        await(() -> new File(dir, "nginx.pid").exists());
        return "rtmp://127.0.0.1:" + port + "/live/screen";
    }

    private String serverLog() throws Exception {
        return Files.readString(new File(dir, "error.log").toPath());
    }

    /** The tags nginx recorded, each as "type@timestamp[bytes]". */
    private List<String> recording() throws Exception {
        List<String> tags = new ArrayList<>();
        File flv = new File(dir, "screen.flv");
        // The FLV header and the first previous-tag-size take 13 bytes; a file of 13 bytes or
        // fewer is read as a zero buffer, which yields no tags.
        ByteBuffer in = ByteBuffer.wrap(flv.length() > 13 ? Files.readAllBytes(flv.toPath()) : new byte[13]);
        in.position(13);
        // A tag header takes 11 bytes and the trailing previous-tag-size 4, so fewer than 15 bytes
        // cannot hold another tag.
        while (in.remaining() >= 15) {
            int type = in.get();
            // Reads the type byte plus the 3 size bytes as one int and keeps the low 24 bits; type
            // 9 with size 11 gives 0x0900000B & 0xffffff = 11.
            byte[] data = new byte[in.getInt(in.position() - 1) & 0xffffff];
            // The int spans the 3 timestamp bytes and the extended byte; rotating it right by 8
            // moves the extended byte to the top. 107 is stored as 00 00 6B 00, and 0x00006B00 >>>
            // 8 = 107.
            int timestamp = in.getInt(in.position() + 3);
            // Skips the size (3), timestamp (4) and stream id (3) bytes.
            in.position(in.position() + 10);
            // A tag nginx has not finished writing ends the parse rather than being read partly.
            if (in.remaining() < data.length + 4) {
                break;
            }
            // Reads the body, then steps over its 4-byte previous-tag-size.
            in.get(data).getInt();
            tags.add(type + "@" + (timestamp >>> 8 | timestamp << 24) + Arrays.toString(data));
        }
        return tags;
    }

    public void onOpen(int result) {
        // The appended flag records whether the callback ran on the main thread, so a main-thread
        // open reads "open 0true".
        events.add("open " + result + (Looper.myLooper() == Looper.getMainLooper()));
    }

    public void onClose(int result) {
        events.add("close " + result);
    }

    public void onWriteError(int error, int frameCount) {
    }

    @After
    public void tearDown() throws Exception {
        if (tools != null) {
            tools.release();
        }
        // Tests lower openLimit, so it is restored for the next test.
        screenTools.openLimit = 5000;
        if (nginx != null) {
            nginx.destroy();
            // Waiting for the exit keeps the next test from starting while this server still runs.
            nginx.waitFor();
        }
    }

    @Test
    public void senderPublishesFramesThatTheServerRecords() throws Exception {
        StreamConfig config = new StreamConfig();
        config.width = 540;
        config.height = 960;
        config.frameRate = 15;
        RtmpSender sender = new RtmpSender();
        sender.start(config, activity);
        sender.setListener(this);
        sender.startRtmp(startServer());
        // Frames are sent only after the open callback has arrived.
        await(() -> events.size() == 1);
        assertEquals("open 0true", events.get(0));
        byte[][] payloads = {
            {0x17, 0, 0, 0, 0, 1, 0x42, 0, 0x1f, -1, -31, 0, 2, 0x67, 0x42, 1, 0, 2, 0x68, -50},
            {0x17, 1, 0, 0, 0, 0, 0, 0, 2, 0x65, 1},
            {0x27, 1, 0, 0, 0, 0, 0, 0, 2, 0x41, 2},
            {0x27, 1, 0, 0, 0, 0, 0, 0, 2, 0x41, 3},
        };
        int[] timestamps = {0, 40, 107, 140};
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < payloads.length; i++) {
            // A frame is flagged as a key frame when its first byte is 0x17; type 9 matches the
            // "9@" prefix of recorded video tags.
            sender.sendFrame(new EncodedFrame(payloads[i], 9, timestamps[i], payloads[i][0] == 0x17), 9);
            sent.add("9@" + timestamps[i] + Arrays.toString(payloads[i]));
        }
        // A stop drops the frames still queued.
        await(() -> recording().size() == sent.size());
        // Timestamps arrive unchanged, e.g. the frame sent at 107 is recorded at 107.
        assertEquals(sent, recording());
        // With a backlog of two thirds of maxPending the inter frames go, not the key frame they need.
        synchronized (sender.handler.pendingLock) {
            sender.sendFrame(new EncodedFrame(payloads[1], 9, 200, true), 9);
            for (int i = 1; i <= 105; i++) {
                sender.sendFrame(new EncodedFrame(payloads[2], 9, 200 + i, false), 9);
            }
        }
        // The newest inter frame, 200 + 105 = 305, is kept.
        await(() -> recording().get(recording().size() - 1).startsWith("9@305"));
        assertEquals("9@200" + Arrays.toString(payloads[1]), recording().get(4));
        // 4 earlier tags plus the key frame plus 100 of the 105 inter frames make 105, so five
        // inter frames are dropped.
        assertEquals(105, recording().size());
        sender.stopRtmp(0);
        // Waits both for the close callback and for nginx to log the stream's deletion.
        await(() -> events.size() == 2 && serverLog().contains("deleteStream"));
        assertEquals("close 0", events.get(1));
        // nginx parses the onMetaData sent first, and logs when it cannot.
        assertFalse(serverLog().contains("error parsing data frame"));
        sender.release();
    }

    @Test
    public void startWithoutUrlOrWithRefusedProjectionStreamsNothing() {
        tools = new screenTools(activity);
        MediaProjectionManager manager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // An empty URL with a granted result and a cancelled result with a URL must both start
        // nothing: no streamer and no service.
        tools.start(manager, Activity.RESULT_OK, null, "");
        tools.start(manager, Activity.RESULT_CANCELED, null, "rtmp://127.0.0.1:1/live/screen");
        assertNull(screenTools.getStreamer());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void failedOpensRetryUntilTheLimitThenReportOnce() throws Exception {
        tools = new screenTools(activity);
        tools.setOpenListener(events::add);
        screenTools.rtmpUrl = "rtmp://127.0.0.1:" + freePort() + "/live/screen";
        screenTools.openCount = 0;
        screenTools.openLimit = 2;
        // Two successful opens reach the open listener once.
        tools.onOpen(0);
        tools.onOpen(0);
        assertEquals(List.of(0), events);
        // Opens again through the sender, to a port where nothing listens, until past the limit.
        tools.onOpen(1);
        await(() -> events.size() == 2);
        assertEquals(List.of(0, 1), events);
        // openCount reaches 4 against a limit of 2 before the failure is reported.
        assertEquals(4, screenTools.openCount);
    }

    @Test
    public void writeError9RestartsTheConnectionUntilTheLimitThenReportsOnce() throws Exception {
        tools = new screenTools(activity);
        tools.setOpenListener(events::add);
        tools.setWriteErrorListener(events::add);
        screenTools.rtmpUrl = startServer();
        screenTools.openCount = 0;
        screenTools.writeErrorCount = 0;
        screenTools.getRtmpConnection().startRtmp(screenTools.rtmpUrl);
        await(() -> events.size() == 1);
        // Error 3 leaves the counter alone; error 9 reconnects.
        tools.onWriteError(3, 0);
        assertEquals(0, screenTools.writeErrorCount);
        tools.onWriteError(9, 0);
        // Splitting on the publish line gives n + 1 pieces for n publishes, so 3 means nginx saw a
        // second publish.
        await(() -> serverLog().split("publish: name='screen'").length == 3);
        assertEquals(List.of(0), events);

        // With the counter at the limit, three further error-9 calls report 9 to the listener just
        // once.
        screenTools.writeErrorCount = screenTools.writeErrorLimit;
        tools.onWriteError(9, 0);
        tools.onWriteError(9, 0);
        tools.onWriteError(9, 0);
        assertEquals(List.of(0, 9), events);
        // An error that comes with frameCount 101 leaves writeErrorCount at 1.
        tools.onWriteError(9, 101);
        assertEquals(1, screenTools.writeErrorCount);
        // A close after stopStreaming releases the sender instead of reconnecting.
        tools.stopStreaming();
        // Waits for the sender's static stopped flag.
        await(() -> RtmpSender.stopped);
    }

    /** What the system's screen-capture prompt returns when the user allows it. */
    private static Intent projectionGrant() {
        Binder binder = new Binder();
        // asBinder returns the binder, boolean methods answer true, int methods echo their first
        // argument or 0, and everything else returns null.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == boolean.class ? (Object) true
                        : method.getReturnType() == int.class ? (args == null ? 0 : args[0]) : null);
        // attachInterface lets queryLocalInterface on the binder return the proxy in-process
        // instead of a remote stub.
        binder.attachInterface((IMediaProjection) projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The key from which the platform's MediaProjectionManager reads the projection binder in
        // the result intent.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /** Hands the encoder's codec one output as the drain thread reads it; Robolectric's codec copies input to output. */
    private static void encode(ScreenEncoder encoder, int flags, int... bytes) throws Exception {
        // The codec is private to ScreenEncoder, so it is reached by reflection.
        Field field = ScreenEncoder.class.getDeclaredField("codec");
        field.setAccessible(true);
        MediaCodec codec = (MediaCodec) field.get(encoder);
        // Assumes an input buffer is free at once; a zero timeout does not wait.
        int index = codec.dequeueInputBuffer(0);
        for (int b : bytes) {
            codec.getInputBuffer(index).put((byte) b);
        }
        // The presentation time is in microseconds, and the flags pass through to the output the
        // drain thread reads.
        codec.queueInputBuffer(index, 0, bytes.length, System.nanoTime() / 1000, flags);
    }

    /** The video tags recorded: 'H' a sequence header, 'K' a key frame, 'I' an inter frame. */
    private String videoTags() throws Exception {
        StringBuilder tags = new StringBuilder();
        for (String tag : recording()) {
            // Non-video tags add nothing; "[23, 0," marks 0x17 followed by 0, "[23, 1," 0x17
            // followed by 1, and any other video tag counts as inter.
            tags.append(!tag.startsWith("9@") ? "" : tag.contains("[23, 0,") ? "H" : tag.contains("[23, 1,") ? "K" : "I");
        }
        return tags.toString();
    }

    @Test
    public void streamOpenedAfterTheHeaderGetsItBeforeEachKeyFrame() throws Exception {
        tools = new screenTools(activity);
        tools.setOpenListener(events::add);
        screenTools.rtmpUrl = startServer();
        screenTools.openCount = 0;
        screenTools.writeErrorCount = 0;
        MediaProjection projection = ((MediaProjectionManager) activity.getSystemService(
                Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(Activity.RESULT_OK, projectionGrant());
        ScreenEncoder encoder = new ScreenEncoder(screenTools.encoderCallback, 540, 960, 800 * 1024, 1, projection);
        encoder.start();
        // The configuration buffer is encoded before any connection exists, and the wait holds
        // until screenTools has stored a video frame.
        encode(encoder, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, 0xce);
        await(() -> screenTools.getVideoFrame() != null);
        // The connection opens only after that frame exists, so the header must be sent from the
        // stored copy.
        screenTools.getRtmpConnection().startRtmp(screenTools.rtmpUrl);
        await(() -> events.size() == 1);
        encode(encoder, 0, 0, 0, 0, 1, 0x41, 2);
        encode(encoder, MediaCodec.BUFFER_FLAG_KEY_FRAME, 0, 0, 0, 1, 0x65, 1);
        encode(encoder, 0, 0, 0, 0, 1, 0x41, 3);
        // Inputs inter, key, inter are recorded as "HKI": the inter frame before the first key
        // frame is not sent, and the header precedes the key frame.
        await(() -> videoTags().equals("HKI"));
        // A write error reconnects; nginx records the new publish afresh.
        tools.onWriteError(9, 0);
        await(() -> serverLog().split("publish: name='screen'").length == 3);
        encode(encoder, MediaCodec.BUFFER_FLAG_KEY_FRAME, 0, 0, 0, 1, 0x65, 4);
        // The new recording again starts with the header before its first key frame.
        await(() -> videoTags().equals("HK"));
        encoder.quit();
    }

    /** Turns the screen, then gives the size of the display the encoder captures. */
    private static Point turn(ScreenChangeService service, int orientation) {
        Configuration config = new Configuration();
        config.orientation = orientation;
        // Idling after the change lets the work posted on the main looper resize the display.
        service.onConfigurationChanged(config);
        shadowOf(Looper.getMainLooper()).idle();
        Display[] displays = service.getSystemService(DisplayManager.class).getDisplays();
        Point size = new Point();
        // The last display listed is taken to be the one the encoder captures.
        displays[displays.length - 1].getRealSize(size);
        return size;
    }

    @Test
    public void orientationChangeResizesTheRunningEncoder() throws Exception {
        tools = new screenTools(activity);
        tools.setOpenListener(events::add);
        tools.start((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE),
                Activity.RESULT_OK, projectionGrant(), startServer());
        assertTrue(screenTools.getStreamer().isRunning());
        // Two services are started: the listener service first, then the screen-change service
        // built below from the second intent.
        tools.startScreenChangeService();
        assertEquals(ScreenRecordListenerService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        Intent started = shadowOf(activity).getNextStartedService();
        ScreenChangeService service = Robolectric.buildService(ScreenChangeService.class, started).create().get();
        // The size listener sends the last frame again.
        screenTools.encoderCallback.onFrame(new EncodedFrame(new byte[] {0x27, 1, 0, 0, 0}, 9, 0, false), 9);

        // Landscape swaps 540 by 960 to 960 by 540, and EncodedFrame's static width and height
        // follow.
        assertEquals(new Point(960, 540), turn(service, Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(960, EncodedFrame.width);
        assertEquals(540, EncodedFrame.height);
        assertEquals(new Point(540, 960), turn(service, Configuration.ORIENTATION_PORTRAIT));
        tools.stopStreaming();
    }

    @Test
    public void listenerServicePostsTheNotificationOnceUntilDestroyed() {
        var controller = Robolectric.buildService(ScreenRecordListenerService.class).create();
        var notifications = shadowOf((NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Two start commands must leave one notification, the same object both times, and destroy
        // removes it.
        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        Object posted = notifications.getAllNotifications().get(0);
        controller.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(posted, notifications.getAllNotifications().get(0));
        controller.destroy();
        assertEquals(0, notifications.size());
    }
}
