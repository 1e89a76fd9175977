package net.brivora.screenrecorder.rtmp;

/**
 * Publishes FLV tag bodies to an RTMP server through the native library screenrecorderrtmp
 * (src/main/jni, over librtmp). A handle is one connection; it is used from one thread at a time.
 */
public class RtmpClient {
    static {
        System.loadLibrary("screenrecorderrtmp");
    }

    /** Connects to the URL (and publishes its stream when publish is set); 0 when it cannot. */
    public static native long open(String url, boolean publish);

    /** Sends size bytes of data as one message of the FLV tag type; 0 when sent, 9 when not. */
    public static native int write(long handle, byte[] data, int size, int type, int timestamp);

    /** Closes the connection and frees the handle. */
    public static native int close(long handle);

    /** The address of the server the handle is connected to. */
    public static native String getIpAddr(long handle);
}
