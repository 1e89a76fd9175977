/*
 * Writes values through ByteIo into an in-memory stream and reads them back in the order written,
 * so each reader must consume exactly as many bytes as its writer produced or every later value
 * shifts. The hex helpers confirm the exact wire bytes. readFully is driven through a stream that
 * yields one byte per read. The Set Peer Bandwidth message is checked on the bytes it writes and
 * on how it reads them back, including an unknown limit byte.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/** ByteIo's byte orders and the RTMP Set Peer Bandwidth body that rests on them. */
public class ByteIoTest {

    private static ByteArrayInputStream in(byte[] b) {
        return new ByteArrayInputStream(b);
    }

    @Test
    public void bigEndianRoundTrips() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteIo.writeShort(out, 258);
        ByteIo.writeInt(out, -2);
        // Only the low three bytes 02 03 04 are written and the 0x01 is dropped, which is why
        // readMedium below returns 0x020304.
        ByteIo.writeMedium(out, 0x01020304);
        ByteIo.writeDouble(out, -1.5e300);
        byte[] b = out.toByteArray();
        // The first 9 bytes are 2 for the short 258 (0x0102), 4 for -2 (FFFFFFFE) and 3 for the
        // medium; the double's 8 bytes are left out of the hex.
        assertEquals("0102FFFFFFFE020304", ByteIo.toHex(java.util.Arrays.copyOf(b, 9)));
        ByteArrayInputStream is = in(b);
        assertEquals(258, ByteIo.readShort(is));
        assertEquals(-2, ByteIo.readInt(is));
        assertEquals(0x020304, ByteIo.readMedium(is));
        assertEquals(-1.5e300, ByteIo.readDouble(is), 0);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE}, ByteIo.intToBytes(-2));
        assertEquals("FF", ByteIo.byteToHex((byte) -1));
    }

    @Test
    public void littleEndianRoundTrip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteIo.writeIntLE(out, 0x12345678);
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, out.toByteArray());
        assertEquals(0x12345678, ByteIo.bytesToIntLE(out.toByteArray()));
    }

    @Test
    public void readFullyFillsAcrossShortReadsAndFailsAtEof() throws IOException {
        byte[] buf = new byte[4];
        ByteIo.readFully(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5}) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Handing back at most one byte per call makes readFully loop four times to fill
                // the buffer.
                return super.read(b, off, Math.min(len, 1));
            }
        }, buf);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, buf);
        try {
            // Two bytes for a four-byte buffer must raise IOException rather than return.
            ByteIo.readFully(in(new byte[] {1, 2}), buf);
            fail("no EOF error");
        } catch (IOException expected) {
        }
    }

    @Test
    public void setPeerBandwidthBodyRoundTrips() throws IOException {
        RtmpSetPeerBandwidthMessage sent = new RtmpSetPeerBandwidthMessage(new RtmpHeader());
        sent.bandwidth = 2500000;
        sent.limitType = RtmpSetPeerBandwidthMessage.LimitType.DYNAMIC;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sent.writeBody(out);
        // Four big-endian bandwidth bytes, 2500000 = 0x002625A0, then one limit-type byte, 02 for
        // DYNAMIC.
        assertEquals("002625A002", ByteIo.toHex(out.toByteArray()));

        RtmpSetPeerBandwidthMessage read = new RtmpSetPeerBandwidthMessage(new RtmpHeader());
        read.readBody(in(out.toByteArray()));
        assertEquals(2500000, read.getBandwidth());
        assertEquals(RtmpSetPeerBandwidthMessage.LimitType.DYNAMIC, read.limitType);

        // A limit byte of 7 matches no LimitType and reads as null instead of failing; reusing the
        // same message shows readBody overwrites the earlier DYNAMIC.
        read.readBody(in(new byte[] {0, 0, 0, 1, 7}));
        assertNull(read.limitType);
    }
}
