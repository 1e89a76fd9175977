/*
 * Encodes and decodes fixed-width integers and doubles as raw bytes, mostly big-endian with the
 * high byte first, plus a little-endian int pair, hex formatting and a loop that fills a buffer
 * completely. Readers mask each byte with 0xFF and OR the shifted parts together, so results come
 * back unsigned; writers emit only the low-order bytes for their width. Each big-endian reader
 * undoes the writer of the same width, so both sides must agree on the width used at each
 * position.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteIo {

    /**
     * Only the low 16 bits go out; for example -1 is written as FF FF and readShort gives back
     * 65535, not -1.
     */
    public static void writeShort(OutputStream os, int value) throws IOException {
        os.write((byte) (value >>> 8));
        os.write((byte) value);
    }

    public static int readShort(InputStream is) throws IOException {
        // Masking before the shift keeps the result in 0 to 65535 with no sign extension.
        int value = (is.read() & 0xFF) << 8;
        value |= is.read() & 0xFF;

        return value;
    }

    public static void writeInt(OutputStream os, int value) throws IOException {
        os.write((byte) (value >>> 24));
        os.write((byte) (value >>> 16));
        os.write((byte) (value >>> 8));
        os.write((byte) value);
    }

    public static int readInt(InputStream is) throws IOException {
        int value = (is.read() & 0xFF) << 24;
        value |= (is.read() & 0xFF) << 16;
        value |= (is.read() & 0xFF) << 8;
        value |= is.read() & 0xFF;

        return value;
    }

    /**
     * Writes the low 24 bits high byte first; the top byte of value is dropped, so readMedium
     * returns 0 to 0xFFFFFF.
     */
    public static void writeMedium(OutputStream os, int value) throws IOException {
        os.write((byte) (value >>> 16));
        os.write((byte) (value >>> 8));
        os.write((byte) value);
    }

    public static void writeIntLE(OutputStream os, int value) throws IOException {
        os.write((byte) value);
        os.write((byte) (value >>> 8));
        os.write((byte) (value >>> 16));
        os.write((byte) (value >>> 24));
    }

    /**
     * Reads the first four array entries with the lowest index least significant: {0x01, 0x02,
     * 0x03, 0x04} gives 0x04030201, the inverse of writeIntLE.
     */
    public static int bytesToIntLE(byte[] bytes) {
        int value = (bytes[3] & 0xFF) << 24;
        value |= (bytes[2] & 0xFF) << 16;
        value |= (bytes[1] & 0xFF) << 8;
        value |= bytes[0] & 0xFF;

        return value;
    }

    public static int readMedium(InputStream is) throws IOException {
        int value = (is.read() & 0xFF) << 16;
        value |= (is.read() & 0xFF) << 8;
        value |= (is.read() & 0xFF);

        return value;
    }

    public static String byteToHex(byte b) {
        String hex = "";
        // The 0xF0 mask drops the sign-extended bits of a negative byte, so (byte) 0xAB yields
        // "AB".
        hex += "0123456789ABCDEF".charAt((b & 0xF0) >> 4);
        hex += "0123456789ABCDEF".charAt(b & 0x0F);

        return hex;
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4));
            builder.append("0123456789ABCDEF".charAt(b & 0x0F));
        }
        return builder.toString();
    }

    /**
     * Loops because a single read may return fewer bytes than asked; a zero-length buffer does one
     * read of length zero and returns.
     */
    public static void readFully(InputStream stream, byte[] buffer) throws IOException {
        int totalSize = buffer.length;
        int numRead = 0;

        do {
            int chunkSize = stream.read(buffer, numRead, totalSize - numRead);
            if (chunkSize == -1) {
                throw new IOException("Unexpected EOF reached before read buffer was filled");
            }
            numRead += chunkSize;
        } while (numRead < totalSize);
    }

    public static double readDouble(InputStream stream) throws IOException {
        return Double.longBitsToDouble(
                ((long) (stream.read() & 0xFF)) << 56 |
                        ((long) (stream.read() & 0xFF)) << 48 |
                        ((long) (stream.read() & 0xFF)) << 40 |
                        ((long) (stream.read() & 0xFF)) << 32 |
                        ((long) (stream.read() & 0xFF) << 24) |
                        ((stream.read() & 0xFF) << 16) |
                        ((stream.read() & 0xFF) << 8) |
                        (stream.read() & 0xFF));
    }

    public static void writeDouble(OutputStream stream, double d) throws IOException {
        // Raw bits keep NaN payloads exactly, and the eight big-endian bytes match what readDouble
        // reassembles.
        long bits = Double.doubleToRawLongBits(d);
        byte[] bytes = new byte[8];

        bytes[0] = (byte) ((bits >> 56) & 0xFF);
        bytes[1] = (byte) ((bits >> 48) & 0xFF);
        bytes[2] = (byte) ((bits >> 40) & 0xFF);
        bytes[3] = (byte) ((bits >> 32) & 0xFF);
        bytes[4] = (byte) ((bits >> 24) & 0xFF);
        bytes[5] = (byte) ((bits >> 16) & 0xFF);
        bytes[6] = (byte) ((bits >> 8) & 0xFF);
        bytes[7] = (byte) ((bits >> 0) & 0xFF);

        stream.write(bytes);
    }

    public static byte[] intToBytes(int x) throws IOException {
        byte[] result = new byte[4];
        result[0] = (byte) (x >>> 24);
        result[1] = (byte) (x >>> 16);
        result[2] = (byte) (x >>> 8);
        result[3] = (byte) x;
        return result;
    }
}
