/*
 * Pushes encoded frames to an RTMP server from a dedicated HandlerThread. start builds the thread
 * and an RtmpSenderHandler, and every other call posts work to that handler under lock. Message 1
 * opens the connection and writes metadata, message 2 writes one frame, and message 3 closes the
 * connection. A pending counter caps the number of queued frames, and under backlog non-key video
 * frames are dropped. Listener results go through MainThreadPoster, and a static LoadingDialog can
 * be shown after an early write failure; it is dismissed once more than 100 frames succeed, or on
 * a stop with request 0.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ralreno.core.util.Log;

import net.brivora.screenrecorder.rtmp.RtmpClient;
import net.brivora.screenrecorder.tools.screenTools;

public class RtmpSender {
    public final Object lock = new Object();

    public RtmpSenderHandler handler;
    public HandlerThread handlerThread;
    /**
     * Passed to the handler: postFrame refuses new frames while more than this many are queued.
     */
    public int maxPending = 150;

    /**
     * Static, so shared by all senders; it is used to create the dialog and to run code on its UI
     * thread.
     */
    public static Activity activity;
    public static boolean stopped=false;

    public static LoadingDialog dialog;

    /**
     * Must run before any other method, because all of them use handler. context must be an
     * Activity or the cast fails. Each call creates a fresh thread and handler and clears the
     * static stopped flag.
     */
    public void start(StreamConfig config,Context context){
        synchronized (lock){
            stopped = false;
            activity = (Activity)context;
            handlerThread = new HandlerThread("RESRtmpSender,workHandlerThread");
            handlerThread.start();
            handler = new RtmpSenderHandler(maxPending,new FrameSource(config),handlerThread.getLooper());
        }
    }

    public void setListener(PushEvent listener){
        synchronized (lock) {
            handler.setListener(listener);
        }
    }

    public void startRtmp(String url){
        synchronized (lock) {
            handler.postStart(url);
        }
    }

    /**
     * May be called from any thread; the handler either queues the frame or silently drops it when
     * the queue is full.
     */
    public void sendFrame(EncodedFrame frame,int type){
        synchronized (lock) {
            handler.postFrame(frame, type);
        }
    }

    /**
     * request travels as arg1; a value of 0 also dismisses the loading dialog when the close runs.
     */
    public void stopRtmp(int request){
        synchronized (lock) {
            handler.postStop(request);
        }
    }

    /**
     * Removes every queued message, including an unprocessed start or stop, and ends the looper;
     * posts made after this are not delivered.
     */
    public void release(){
        synchronized (lock) {
            stopped = true;
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
        }
    }

    public static class RtmpSenderHandler extends Handler {
        //传输控制
        public int maxPending;
        /**
         * Frame messages (what 2) now in the queue. postFrame raises it, case 2 lowers it, and
         * postStart or postStop zero it, each time under pendingLock.
         */
        public int pendingCount = 0;
        public final Object pendingLock = new Object();
        //定义状态
        public enum StreamState {IDLE, RUNNING, STOPPED}
        /**
         * IDLE before the first start and after the first failed write; RUNNING between a
         * successful open and a failure or stop; STOPPED after a close.
         */
        public StreamState state;
        //负责推流
        public long rtmpHandle = 0;
        //数据源
        public FrameSource source;
        /**
         * Receives the size of each video frame that is written successfully.
         */
        public BitrateLimiter rateLimiter = new BitrateLimiter(3000);
        public StatsTracker statsTracker = new StatsTracker();
        //定义监听器
        public PushEvent listener;
        public final Object listenerLock = new Object();
        //定义重传的次数
        public static int retryCount;
        /**
         * Consecutive failed writes; reset by a successful write and by stop.
         */
        public int errorCount = 0;
        /**
         * Frames written successfully since the last start or stop. It drives the 100-frame dialog
         * thresholds and is reported with an error event.
         */
        public int frameCount = 0;

        /**
         * maxPending limits queued frame messages. With 150, the video inter-frame cutoff in case 2
         * is 150*2/3 = 100.
         */
        public RtmpSenderHandler(int maxPending,FrameSource frameSource,Looper looper){
            super(looper);
            this.maxPending = maxPending;
            this.source = frameSource;
            this.state = StreamState.IDLE;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Start is ignored while RUNNING, so a repeated start does not reopen a live
                // connection.
                case 1: {
                    Log.debug("QrtScreenRtmpSender", "star");
                    if (this.state != StreamState.RUNNING) {
                        retryCount = 0;
                        frameCount = 0;
                        this.statsTracker.reset();
                        // a failed write left the state IDLE with its connection still open
                        if (this.state == StreamState.IDLE && this.rtmpHandle != 0) {
                            RtmpClient.close(this.rtmpHandle);
                        }
                        this.rtmpHandle = RtmpClient.open((String) msg.obj, true);
                        Log.debug("QrtScreenRtmpSender22222222222222222222222222222222222222", "" + this.rtmpHandle);
                        // The listener gets 0 for an opened connection and 1 for a handle of 0. A
                        // failed open leaves state unchanged, so later frames are discarded until
                        // another start.
                        boolean success = this.rtmpHandle != 0;
                        final int result = success ? 0 : 1;   //没上传上去是 1
                        //Rtmp没有作ip地址的判断
                        if (success) {
                            RtmpClient.getIpAddr(this.rtmpHandle);
                        }
                        synchronized (this.listenerLock) {
                            if (this.listener != null) {
                                MainThreadPoster.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onOpen(result);
                                    }
                                });
                            }
                        }
                        if (this.rtmpHandle != 0) {
                            // Metadata from the FrameSource goes out first, with type 18 and
                            // timestamp 0, before state becomes RUNNING and frames are written.
                            byte[] metadata = this.source.getMetadata();
                            RtmpClient.write(this.rtmpHandle, metadata, metadata.length, 18, 0);
                            this.state = StreamState.RUNNING;
                            screenTools.networkLost = false;
                        }
                    }
                    break;
                }
                // The count drops before the state check, so frames that arrive while not RUNNING
                // are discarded but still released from the count.
                case 2: {
                    Log.debug("QrtScreenRtmpSender", "running");
                    Log.debug("QrtScreenRtmpSender11111111111111111", this.state + "");
                    synchronized (this.pendingLock) {
                        this.pendingCount--;
                    }
                    if (this.state == StreamState.RUNNING) {

                        EncodedFrame frame = (EncodedFrame) msg.obj;

                        Log.debug("QrtScreenRtmpSender", "Running1 =======================" + EncodedFrame.width + "*" + EncodedFrame.height);

                        // When the backlog reaches two thirds of maxPending, video (type 9) frames
                        // other than key frames are skipped. Every other frame is still written.
                        if (this.pendingCount < this.maxPending * 2 / 3 || frame.type != 9 || frame.keyFrame) {
                            int ret = RtmpClient.write(this.rtmpHandle, frame.data, frame.data.length, frame.type, frame.timestamp);
                            Log.debug("QrtScreenRtmpSender33333333333333333333333333333", "" + this.rtmpHandle);
                            if (ret == 0) {
                                this.errorCount = 0;
                                frameCount++;
                                if (frame.type == 9) {
                                    Log.debug("QrtScreenRtmpSender", "Running2");
                                    rateLimiter.update(frame.size);
                                    this.statsTracker.recordFrame();
                                }
                                // hide the loading dialog once enough frames went out
                                if (frameCount > 100 && getDialog() != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getDialog() != null && getDialog().isShowing()) {
                                                getDialog().dismiss();
                                                setDialog(null);
                                            }
                                        }
                                    });
                                }
                            } else {
                                Log.debug("QrtScreenRtmpSender", "Running_ERROR");
                                this.errorCount++;
                                synchronized (this.listenerLock) {
                                    // Only the first failure since the last start runs this block.
                                    // Because state becomes IDLE here, later frames are not
                                    // written until a new start.
                                    if (retryCount == 0) {
                                        retryCount++;
                                        //先定义成IDLE
                                        this.state = StreamState.IDLE;
                                        // These sleeps run on the handler thread while holding
                                        // listenerLock, so queued messages, including a new start
                                        // or stop, wait behind them, and setListener blocks until
                                        // they end.
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        //判断出现问题后的处理
                                        if(screenTools.networkLost){
                                            try {
                                                Thread.sleep(10000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }else{
                                            // The dialog is shown only when the failure came
                                            // within the first 100 frames and no dialog is set.
                                            if (frameCount < 100 && getDialog() == null) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setDialog(new LoadingDialog(activity));
                                                        getDialog().show();
                                                    }
                                                });
                                            }
                                            // With a listener set, after another 15 seconds (16 in
                                            // all on this path) the error code and frame count are
                                            // handed to MainThreadPoster as a PushErrorEvent.
                                            if (this.listener != null) {
                                                try {
                                                    Thread.sleep(15000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                MainThreadPoster.getInstance().post(new PushEvent.PushErrorEvent(this.listener, ret, this.frameCount));
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // Stop does nothing if the handler is already STOPPED or no connection was opened.
                case 3: {
                    Log.debug("QrtScreenRtmpSender", "stop");
                    if (this.state == StreamState.STOPPED || this.rtmpHandle == 0) {
                        break;
                    }
                    final int request = msg.arg1;
                    this.frameCount = 0;
                    this.errorCount = 0;
                    final int closeResult = RtmpClient.close(this.rtmpHandle);
                    Log.debug("QrtScreenRtmpSender444444444444444444444444444444", this.rtmpHandle + "");
                    synchronized (this.listenerLock) {
                        if (this.listener != null) {
                            MainThreadPoster.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onClose(closeResult);
                                }
                            });
                        }
                    }

                    // Only request 0 drops the loading dialog; other values keep it.
                    if (getDialog() != null && request == 0) {
                        getDialog().dismiss();
                        setDialog(null);
                    }
                    this.state = StreamState.STOPPED;
                    break;
                }
            }
        }

        /**
         * Pending starts and all queued frames are discarded before the new start is queued. The
         * count is zeroed inside pendingLock so it matches the emptied queue, and frames posted
         * afterwards line up behind the start.
         */
        public void postStart(String url) {
            this.removeMessages(1);
            synchronized (this.pendingLock) {
                //把之前的压到队列里面的full帧给清空
                this.removeMessages(2);
                this.pendingCount = 0;
            }
            this.sendMessage(this.obtainMessage(1, url));
        }

        /**
         * The same purge as postStart, so frames still queued are never written once a stop is
         * requested.
         */
        public void postStop(int request) {
            this.removeMessages(3);
            synchronized (this.pendingLock) {
                this.removeMessages(2);
                this.pendingCount = 0;
            }
            this.sendMessage(this.obtainMessage(3, request, 0));
        }

        /**
         * A frame is refused only when more than maxPending are queued: with 150, the count
         * reaches 151 before frames are dropped.
         */
        public void postFrame(EncodedFrame frame, int type) {
            synchronized (this.pendingLock) {
                if (this.pendingCount > this.maxPending) {
                    return;
                }
                this.sendMessage(this.obtainMessage(2, type, 0, frame));
                this.pendingCount++;
            }
        }

        /**
         * listenerLock keeps a swap from interleaving with the null check that precedes a posted
         * callback.
         */
        public void setListener(PushEvent events) {
            synchronized (this.listenerLock) {
                this.listener = events;
            }
        }
    }

    /**
     * Static dialog shared by all senders; it is read and replaced both from the handler thread
     * and from UI-thread runnables.
     */
    public static LoadingDialog getDialog() {
        return dialog;
    }

    public static LoadingDialog setDialog(LoadingDialog dialog) {
        RtmpSender.dialog = dialog;
        return dialog;
    }

    public static Activity getActivity() {
        return activity;
    }
}
