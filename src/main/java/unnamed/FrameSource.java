package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The stream description the RTMP connection sends before any frame.
 */
public class FrameSource {
    /** FLV codec id of H.264. */
    private static final int AVC = 7;

    private final StreamConfig config;

    public FrameSource(StreamConfig config) {
        this.config = config;
    }

    /**
     * FLV onMetaData script data in AMF0: the name, then an ECMA array of the size, frame rate
     * and video codec.
     */
    public byte[] getMetadata() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(2);
            out.writeUTF("onMetaData");
            out.writeByte(8);
            out.writeInt(4);
            number(out, "width", config.width);
            number(out, "height", config.height);
            number(out, "framerate", config.frameRate);
            number(out, "videocodecid", AVC);
            out.write(new byte[] {0, 0, 9});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void number(DataOutputStream out, String key, double value) throws IOException {
        out.writeUTF(key);
        out.writeByte(0);
        out.writeDouble(value);
    }
}
