/*
 * Little-endian conversions between byte arrays and int, unsigned short and long values, where
 * byte 0 is always the least significant.
 */
package app.bytes;

import app.archive.core.errors.ReadException;

import java.io.DataInput;
import java.io.IOException;

public final class ByteUtils {
    public static long bytesToLong(byte[] dataBytes) {
        // Builds the value from byte 7 down to byte 0, shifting eight bits each time;
        // {1,0,0,0,0,0,0,0} gives 1.
        return (((((((0L
                | (dataBytes[7] & 0xffL)) << 8
                | (dataBytes[6] & 0xffL)) << 8
                | (dataBytes[5] & 0xffL)) << 8
                | (dataBytes[4] & 0xffL)) << 8
                | (dataBytes[3] & 0xffL)) << 8
                | (dataBytes[2] & 0xffL)) << 8
                | (dataBytes[1] & 0xffL)) << 8
                | (dataBytes[0] & 0xffL);
    }
    
    
    /**
     * Fills the first four bytes of the caller's buffer, so it must hold at least four, and
     * reports an IOException as ReadException.
     */
    public static int readIntLe(DataInput dataInput, byte[] buffer) throws ReadException { 
        try {
            dataInput.readFully(buffer, 0, 4);
        } catch (IOException e) {
            throw new ReadException(e);
        } 
        
        return  buffer[0] & 0xff |
                (buffer[1] & 0xff) << 8 |
                (buffer[2] & 0xff) << 16 |
                (buffer[3] & 0xff) << 24;
    }
    
    
    /**
     * Masking keeps the result in the range 0 to 65535; bytes {0xff, 0x01} give 511.
     */
    public static int bytesToUnsignedShort(byte[] buffer, int offset) {
        return buffer[offset] & 0xff |
               (buffer[offset + 1] & 0xff) << 8;
    }
    
    public static int bytesToInt(byte[] buffer) {
        return buffer[0] & 0xff | 
               (buffer[1] & 0xff) << 8 | 
               (buffer[2] & 0xff) << 16 | 
               (buffer[3] & 0xff) << 24;
    }
    /**
     * Inverse of bytesToInt: 258 becomes {2, 1, 0, 0}.
     */
    public static byte[] intToBytes(int value) {
        return new byte[] {
                (byte) value,
                (byte) (value >> 8),
                (byte) (value >> 16),
                (byte) (value >> 24)
        };
    }
}
