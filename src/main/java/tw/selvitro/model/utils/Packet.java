package tw.selvitro.model.utils;

import java.util.List;

/**
 * Little-endian packing of the int fields in device control messages.
 */
public class Packet {

    /**
     * Reads up to four bytes, lowest byte first.
     */
    public static int byteArrayToInt_Little(byte[] bytes) {
        int value = 0;
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * Joins the pieces in list order.
     */
    public static byte[] exportByteArray(List<byte[]> pieces) {
        int size = 0;
        for (byte[] piece : pieces) {
            size += piece.length;
        }
        byte[] result = new byte[size];
        int offset = 0;
        for (byte[] piece : pieces) {
            System.arraycopy(piece, 0, result, offset, piece.length);
            offset += piece.length;
        }
        return result;
    }
}
