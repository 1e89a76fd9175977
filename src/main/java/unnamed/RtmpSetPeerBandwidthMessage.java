/*
 * RTMP Set Peer Bandwidth message body: a big-endian 4-byte bandwidth followed by one limit-type
 * byte, read and written through ByteIo. LimitType maps the wire codes 0, 1 and 2 to HARD, SOFT
 * and DYNAMIC.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class RtmpSetPeerBandwidthMessage extends RtmpPacket {

    public int bandwidth;
    public LimitType limitType;

    public RtmpSetPeerBandwidthMessage(RtmpHeader header) {
        super(header);
    }

    @Override
    public void readBody(InputStream in) throws IOException {
        bandwidth = ByteIo.readInt(in);
        // An unknown code, or -1 at end of stream, makes fromValue return null, leaving limitType
        // null.
        limitType = LimitType.fromValue(in.read());
    }

    public int getBandwidth() {
        return bandwidth;
    }

    @Override
    public void writeBody(OutputStream out) throws IOException {
        ByteIo.writeInt(out, bandwidth);
        // Writes only the low 8 bits of the code, the single byte readBody consumes.
        out.write(limitType.getValue());
    }

    @Override
    public byte[] array() {
        return null;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public String toString() {
        return "RTMP Set Peer Bandwidth";
    }

    public enum LimitType {
        HARD(0),
        SOFT(1),
        DYNAMIC(2);

        public static final Map<Integer, LimitType> valuesByCode = new HashMap<Integer, LimitType>();

        static {
            // The lookup map is filled once at enum initialization, keyed by each constant's code.
            for (LimitType type : LimitType.values()) {
                valuesByCode.put(type.getValue(), type);
            }
        }

        public int value;

        private LimitType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static LimitType fromValue(final int limitTypeCode) {
            return valuesByCode.get(limitTypeCode);
        }
    }
}
