/*
 * Reads exact byte counts from a stream, decodes little-endian shorts and ints from byte arrays,
 * and copies byte ranges with zero padding.
 */
package co.kr.zaltanex.xtf.Utils;

import java.io.IOException;
import java.io.InputStream;

public class ByteUtils {
    /**
     * Loops because one read may return fewer bytes than asked, and stops at end of stream. It
     * returns the bytes read, or -1 if the stream ended before any, e.g. asking for 10 from a
     * stream holding 4 returns 4. A len of 0 returns 0 without reading.
     */
    public static int readFully(InputStream inputStream, byte[] b, int off, int len) throws IOException {
        if(len==0) return 0;
        int n = 0;
        int read;
        while(len > 0) {
            if((read = inputStream.read(b, off, len)) < 0) break;
            off += read;
            len -= read;
            n += read;
        }
        return n>0 ? n : -1;
    }

    public static short getShort(byte[] b, int off) {
        // b[off] is the low byte, so the bytes 0x34, 0x12 give 0x1234.
        return (short) ((b[off + 1] & 0xFF) << 8 | (b[off] & 0xFF));
    }

    /**
     * Uses the same order over four bytes, lowest first.
     */
    public static int getInt(byte[] b, int off) {
        return ((b[off + 3] & 0xFF) << 24 |
                (b[off + 2] & 0xFF) << 16 |
                (b[off + 1] & 0xFF) << 8 |
                (b[off] & 0xFF));
    }

    /**
     * When to runs past the end of original, the tail stays zero: for length 4, from 2 and to 6,
     * two bytes are copied into a 4-byte result. A from beyond original.length makes the copy
     * length negative, and System.arraycopy then throws IndexOutOfBoundsException.
     */
    public static byte[] copyOfRange(byte[] original, int from, int to) {
        int newLength = to - from;
        if (newLength < 0) {
            throw new IllegalArgumentException(from + " > " + to);
        }else {
            byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }
    }
}
