package tw.lanmeto.util;

/**
 * Bit-mask helpers for int flag fields.
 */
public class BitController {

    public static int setBit(int value, int bit) {
        return value | bit;
    }

    public static int or(int value, int bits) {
        return value | bits;
    }

    public static int clearBit(int value, int bit) {
        return value & ~bit;
    }

    public static int clearBits(int value, int bits) {
        return value & ~bits;
    }

    /**
     * True when every bit of {@code bit} is set in value.
     */
    public static boolean hasBit(int value, int bit) {
        return (value & bit) == bit;
    }

    /**
     * True when value and bits share at least one set bit.
     */
    public static boolean intersects(int value, int bits) {
        return (value & bits) != 0;
    }
}
