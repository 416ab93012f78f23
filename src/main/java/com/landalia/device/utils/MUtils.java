/*
 * Static, stateless helpers that convert between raw bytes, ints and hex text.
 */
package com.landalia.device.utils;

/** Byte helpers for the LAN discovery packets, which are big-endian like ShakeData's ByteBuffer reads. */
public class MUtils {

    /**
     * Masks each byte with 0xff so a negative byte adds no sign bits; bytes 00 00 01 02 give 258.
     * Needs offset + 3 inside the array.
     */
    public static int bytesToInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    /**
     * Bit 0 is the lowest bit; bit 31 tests the sign bit.
     */
    public static boolean isBitSet(int value, int bit) {
        return (value & (1 << bit)) != 0;
    }

    /**
     * Returns a new array and leaves the input unchanged.
     */
    public static byte[] reverseBytes(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }

    /**
     * Bytes {0x0A, 0xFF} with ":" give "0A:FF"; an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
