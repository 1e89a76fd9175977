package unnamed;

/**
 * One FLV tag body for the RTMP connection. width and height are the size of the stream.
 */
public class EncodedFrame {
    public static int width = 540;
    public static int height = 960;

    public byte[] data;
    public int size;
    /** FLV tag type: 9 video, 18 script data. */
    public int type;
    /** Milliseconds since the stream started. */
    public int timestamp;
    public boolean keyFrame;

    public EncodedFrame(byte[] data, int type, int timestamp, boolean keyFrame) {
        this.data = data;
        this.size = data.length;
        this.type = type;
        this.timestamp = timestamp;
        this.keyFrame = keyFrame;
    }
}
