package net.brivora.screenrecorder.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import net.brivora.screenrecorder.service.ScreenChangeService;
import net.brivora.screenrecorder.service.ScreenRecordListenerService;

import unnamed.PushEvent;
import unnamed.RtmpSender;
import unnamed.ScreenEncoder;
import unnamed.StreamConfig;
import unnamed.SizeListener;
import unnamed.EncodedFrame;
import unnamed.EncoderCallback;
import unnamed.MainThreadPoster;

/**
 * Streaming state lives in static fields so the broadcast receiver, which holds no instance,
 * reaches the current encoder and connection. Connection events arrive
 * through PushEvent.
 */
public class screenTools implements PushEvent {
	public boolean streamActive = true;
	public static StreamConfig recordConfig;
	public static MediaProjection mediaProjection;
	public static RtmpSender rtmpConnection;
	public static EncoderCallback encoderCallback;
    public static EncodedFrame videoFrame;
	public static String rtmpUrl;
	/**
	 * Counts reconnect attempts after failed opens. start resets it and writeErrorCount.
	 */
	public static int openCount = 0;
	public static int writeErrorCount = 0;
	// 重连次数上限
	public static int writeErrorLimit = 4;
    public static int openLimit = 5000;
    public static boolean networkLost = false;

    public ConnectivityManager.NetworkCallback networkCallback;
    public ConnectivityManager connectivityManager;
	public Object lock;
	static {
		// Runs once, when the class is initialized, before any constructor.
		System.loadLibrary("screenrecorderrtmp");
	}
	public Context context;
    public OpenListener openListener;
    public static ScreenEncoder streamer;
    public static SizeListener sizeListener;
    public WriteErrorListener writeErrorListener;

    public screenTools(Context context) {
    	this.context = context;
        lock = new Object();
        MainThreadPoster.init();
        initStreaming();
        // Registers a system callback that stays active until release or unregisterNetworkListener
        // is called.
        registerNetworkListener();
	}


	public static EncodedFrame setVideoFrame(EncodedFrame f) {
		screenTools.videoFrame = f;
		return f;
	}
	public static int setWriteErrorCount(int errorCount) {
		screenTools.writeErrorCount = errorCount;
		return errorCount;
	}

	public static EncodedFrame getVideoFrame() {
        return videoFrame;
    }

    public static RtmpSender getRtmpConnection() {
        return rtmpConnection;
    }
	public static SizeListener getSizeListener() {
		return sizeListener;
	}
	public static ScreenEncoder getStreamer() {
		return  streamer;
	}

	public void initStreaming() {
		recordConfig = new StreamConfig();
		recordConfig.bufferSize = 8192;
		recordConfig.sampleRate = 44100;
		recordConfig.frameRate = 15;
		// The size is read once here. Later orientation changes go through sizeListener instead.
		recordConfig.width = EncodedFrame.width;
		recordConfig.height = EncodedFrame.height;
		rtmpConnection = new RtmpSender();
		rtmpConnection.start(recordConfig, context);
		encoderCallback = new EncoderCallback() {

			@Override
			public void onFrame(EncodedFrame frame, int type) {
				// Each frame is kept as the shared last frame, so sizeListener can send it again
				// after a resize.
				screenTools.setVideoFrame(frame);
				getRtmpConnection().sendFrame(screenTools.getVideoFrame(), type);
			}
		};
		sizeListener = new SizeListener() {
			@Override
			public void onSizeChanged(int width, int height) {
                // Expects at least one encoded frame, because it sends again the last one stored
                // by encoderCallback. width and height are static, so these set the stream size.
                getVideoFrame().width = width;
                getVideoFrame().height = height;
                getRtmpConnection().sendFrame(getVideoFrame(), 9);
            }
		};
		recordConfig.enabled = true;
		rtmpConnection.setListener(this);
	}


	public void setRtmpState(int request) {
		synchronized(this.lock) {
			rtmpConnection.stopRtmp(request);	

		}
	}
	/**
	 * rtmpUrl is stored even when empty. An empty URL or a null projection returns without
	 * streaming.
	 */
	public void start(MediaProjectionManager mMediaProjectionManager, int resultCode, Intent data, String url) {
		
		openCount = 0;
		writeErrorCount = 0;
		streamActive = true;
		rtmpUrl = url;
		
		if (TextUtils.isEmpty(url)) {
			return;
		}
		mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
		if(mediaProjection==null) {
			return;
		}
		startStreaming();
        // The listener service starts only if the encoder reports running.
        startRecordListenerService(context);
	}
	public void startStreaming() {
		synchronized (this.lock) {
			streamer = new ScreenEncoder(encoderCallback,
					EncodedFrame.width, EncodedFrame.height,
					800*1024, 1, mediaProjection);
			streamer.start();
            Log.debug("WhhScreenTools  ","RTMP=========startStreaming: "+rtmpUrl);
			rtmpConnection.startRtmp(rtmpUrl);
		}
	}


    public static class ScreenChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 2 gives 960x540, 1 gives 540x960, and any other value, including a missing extra
			// (0), leaves the size unchanged.
			int orientation = intent.getIntExtra("orientation", 0);
			if (orientation == 2) {
				getStreamer().resize(getSizeListener(),960,540);
			} else if (orientation == 1) {
				getStreamer().resize(getSizeListener(),540,960);
			}
		}
	}

    public void startScreenChangeService() {
		if (getStreamer() != null && getStreamer().isRunning()) {
			Intent intent = new Intent(context, ScreenChangeService.class);
			context.startService(intent);
		}
	}

	public void stopScreenChangeService() {
		Intent intent = new Intent(context, ScreenChangeService.class);
		context.stopService(intent);
	}

	public void stopStreaming() {
		// Cleared before taking the lock, so an onClose caused by this stop releases instead of
		// reconnecting.
		streamActive = false;

		synchronized (lock) {
			if(streamer!=null) {
				streamer.quit();
				streamer = null;
			}
			if(!TextUtils.isEmpty(rtmpUrl)) {
				// An empty URL also stops onAvailable from reconnecting.
				rtmpUrl = "";
			}
			Log.debug("WhhScreen00000000000","1");
			// setRtmpState locks the same object again. Java monitors are reentrant, so this does
			// not block.
			setRtmpState(0);
            stopRecordListenerService(context);
		}
	}
    public void startRecordListenerService(Context context) {
        if(getStreamer() != null && getStreamer().isRunning()){
            Intent intent=new Intent(context, ScreenRecordListenerService.class);
            context.startService(intent);
        }
    }
    public void stopRecordListenerService(Context context) {
        Intent intent=new Intent(context, ScreenRecordListenerService.class);
        context.stopService(intent);
    }
    public void registerNetworkListener(){
        if(Build.VERSION.SDK_INT >= 21) {
            // Both null checks keep a second call from registering the callback twice.
            if (networkCallback == null && connectivityManager == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        // Reconnects only while a session URL is set, and gives the new network a
                        // fresh write-error budget.
                        if (TextUtils.isEmpty(rtmpUrl)) return;
                        getRtmpConnection().startRtmp(rtmpUrl);
                        screenTools.setWriteErrorCount(0);
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);
                        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                            // 网络已连接
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                Log.debug("ContentValues", "onCapabilitiesChanged: 网络类型为wifi");
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                Log.debug("ContentValues", "onCapabilitiesChanged: 蜂窝网络");
                            } else {
                                Log.debug("ContentValues", "onCapabilitiesChanged: 其他网络");
                            }
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        networkLost = true;
                    }
                };
                NetworkRequest request = new NetworkRequest.Builder().build();
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }
        }
    }

    public void unregisterNetworkListener(){
        if(networkCallback != null && connectivityManager != null && Build.VERSION.SDK_INT >= 21) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }
    public void release() {

            synchronized (lock) {
                if(rtmpConnection!=null)rtmpConnection.release();
                if(streamer!=null) {
                    streamer.quit();
                    streamer = null;
                }
                unregisterNetworkListener();
            }

	}
	
	//断开
	@Override
	public void onClose(int code) {
		Log.debug("WhhScreenTools  ","Close ====="+code);
		// A close after stopStreaming ends the session and re-arms the flag for the next start.
		// Any other close reconnects to the same URL.
		if(!streamActive) {
			release();
			streamActive = true;
		} else {
			Log.debug("WhhScreenRtmpSender","\u5df2\u7ecfstop\u5b8c\u6210\u4e86");
			rtmpConnection.startRtmp(rtmpUrl);
		}	
	}
	//连接
	@Override
	public void onOpen(int result) {
		Log.debug("WhhScreenTools  ","onOpen======   "+result+"  "+openCount);
		// The listener hears only the first success of a session, and only if no retry happened
		// before it. After repeated failures it gets exactly one report: with openLimit 5000, 5001
		// failed opens are retried, the next call reports, and openCount moves to 5002, so later
		// calls are ignored.
		if(openCount>openLimit) {
			if(openCount==openLimit+1) {
				// openListener must be set before the connection reports, because it is called
				// without a null check.
				openListener.onOpen(result);
				openCount++;
			}
		}else {
			if (result == 0) {
                if(openCount==0) {
                    openListener.onOpen(result);
                    openCount++;
                }

			} else {
				if(!RtmpSender.stopped) {
					openCount++;
					Log.debug("WhhScreen00000000000", "3");
					rtmpConnection.startRtmp(rtmpUrl);
				}
			}
		}

	}
	public static interface  OpenListener {
		public void onOpen(int result);
	}
	public void setOpenListener(OpenListener listener) {
		this.openListener = listener;
	}
	
	//出错
	@Override
	public void onWriteError(int error, int frameCount) {
		// A frame count above 100 resets the error budget.
		if(frameCount>100) {
			writeErrorCount = 0;
		}
		Log.debug("WhhScreenTools  ","onWriteError====="+error+" "+writeErrorCount);
		// Only error 9 counts. With writeErrorLimit 4, five such errors each restart the
		// connection through setRtmpState(1). The sixth call reports once and moves the count to
		// 6, so later calls are ignored.
		if(writeErrorCount>writeErrorLimit) {
			if(writeErrorCount==writeErrorLimit+1) {
				// writeErrorListener must be set before errors arrive, because it is called
				// without a null check.
				writeErrorListener.write(error);
				writeErrorCount++;
			}
		}else {
			if (error == 9 && !RtmpSender.stopped) {
                writeErrorCount++;
                Log.debug("WhhScreen00000000000", "4");
                setRtmpState(1);
			}
		}

	}
	public static interface WriteErrorListener {
		public void write(int errorCode);
	}
	public void setWriteErrorListener(WriteErrorListener listener) {
		this.writeErrorListener = listener;
	}
	

}
