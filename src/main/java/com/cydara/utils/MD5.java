/*
 * Computes an MD5 digest of a string's bytes and returns it as 32 uppercase hex characters.
 * digestString runs reset, then update, then finish. update collects input in the 64-byte buffer
 * and calls transform on each full block, and finish appends padding and the bit length, then
 * encodes state into digest. state, count, buffer and digest are instance fields shared by these
 * calls, so one instance must not digest two strings at the same time.
 */
package com.cydara.utils;

public class MD5 {
    

    public MD5() {
        // Field initializers run before this body, so state and count already exist when reset
        // fills them.
        reset();
    }

//  MD5 context   
    public long[] state = new long[4]; // state (ABCD)   
    /**
     * update carries overflow of count[0] into count[1].
     */
    public long[] count = new long[2]; // number of bits, modulo 2^64 (lsb first)   
    /**
     * Holds the partial block not yet transformed; how many bytes are valid follows from count,
     * not from this array.
     */
    public byte[] buffer = new byte[64]; // input buffer   
    

//  The 128-bit digest value held as 16 bytes. First-order byte is low-order.   
    public byte[] digest = new byte[16];
    public String hexDigest;

//  Convert a byte to its unsigned value   
    public static long toUnsigned(byte b) {
        if (b < 0)
            return b & 0xff;
        else
            return b;
    }

//  Convert a byte to hex string   
    public static String toHex(byte b) {
        char hexDigit[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // The shift sign-extends the byte to int, and the mask keeps only the high nibble; -1
        // gives "FF".
        char array[] = {hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f]};
        return new String(array);
    }

//  Decodes buffer into array of 32-bit longs. used in transform()   
    public final void decode(long[] buf, byte[] buffer, int len) {
        int i, j;
        // Little-endian: bytes j to j+3 form word i, first byte lowest; len must be a multiple of
        // 4.
        for (i = 0, j = 0; j < len; i++, j += 4)
            buf[i] = (toUnsigned(buffer[j])) | (toUnsigned(buffer[j + 1]) << 8) | (toUnsigned(buffer[j + 2]) << 16)
                    | (toUnsigned(buffer[j + 3]) << 24);
    }


//  Encodes array of 32-bit longs into array of bytes. used in finish()   
    public final void encode(/*out*/ byte[] buf, long[] in, int len) {
        int i, j;
        for (i = 0, j = 0; j < len; i++, j += 4) {
            // The mask keeps only the low 32 bits of each word, which matters because state words
            // are longs that can carry extra high bits.
            buf[j] = (byte) (in[i] & 0xff);
            buf[j + 1] = (byte) ((in[i] >>> 8) & 0xff);
            buf[j + 2] = (byte) ((in[i] >>> 16) & 0xff);
            buf[j + 3] = (byte) ((in[i] >>> 24) & 0xff);
        }
    }

//  That's real scrambling happen   
    public final long roundF(long x, long y, long z) {
        // Takes y's bit where x is 1 and z's bit where x is 0.
        return (x & y) | (~x & z);
    }
    
    public final long stepF(long a, long b, long c, long d, long x, long s, long ac) {
        // The int cast wraps the sum to 32 bits, and the next line rotates it left by s bits
        // before adding b; for s=7 it ORs temp>>>25 with temp<<7.
        int temp = (int)(a + roundF(b, c, d) + x + ac);
        return (temp >>> (32 - s) | temp << s) + b;
    }
    
    public final long roundG(long x, long y, long z) {
        return (x & z) | (y & ~z);
    }
    
    public final long stepG(long a, long b, long c, long d, long x, long s, long ac) {
        int temp = (int)(a + roundG(b, c, d) + x + ac);
        return (temp >>> (32 - s) | temp << s) + b;
    }
    
    public final long roundH(long x, long y, long z) {
        return x ^ y ^ z;
    }
    
    public final long stepH(long a, long b, long c, long d, long x, long s, long ac) {
        int temp = (int)(a + roundH(b, c, d) + x + ac);
        return (temp >>> (32 - s) | temp << s) + b;
    }
    
    public final long roundI(long x, long y, long z) {
        return (x | ~z) ^ y;
    }
    
    public final long stepI(long a, long b, long c, long d, long x, long s, long ac) {
        int temp = (int)(a + roundI(b, c, d) + x + ac);
        return (temp >>> (32 - s) | temp << s) + b;
    }
    


//  digestString( string )   
//  perform MD5 digest on string, return hex-encoded digest as string    
    public String digestString(String str) {
        reset();
        // getBytes uses the platform default charset, so non-ASCII text is hashed in that
        // encoding.
        byte[] bytes = str.getBytes();
        update(bytes, bytes.length);
        finish();
        hexDigest = "";
        for (int i = 0; i < 16; i++)
            hexDigest += toHex(digest[i]);
        return hexDigest;
    }

//  Padding bytes to make the length be multiple of 512 in finish()   
    public static final byte[] PADDING = {(byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

//   Terminating MD5 messages. finishing stage   
    public final void finish() {
        int index, padLen;
        byte[] bits = new byte[8];
        // The length bytes are encoded before padding because the update calls below advance
        // count.
        encode(bits, count, 8);
        index = (int) ((count[0] >>> 3) & 0x3f);
        // Pads until the buffered length reaches 56 mod 64, leaving room for eight length bytes.
        // Example: 3 input bytes give index 3 and padLen 53, and 3+53+8 = 64; index 60 gives
        // padLen 60, which fills two blocks.
        padLen = (index < 56) ? (56 - index) : (120 - index);
        update(PADDING, padLen);
        update(bits, 8);
        encode(digest, state, 16);
    }

//   Initialize start value   
    public final void reset() {
        // buffer is not cleared, since count starting at 0 makes its old bytes ignored.
        count[0] = 0L;
        count[1] = 0L;
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

//   Copy bytes from one buffer into another   
    public final void copyBytes(byte[] b1, byte[] b2, int offset1, int offset2, int length) {

        for (int index = 0; index < length; index++)
            b1[offset1 + index] = b2[offset2 + index];
    }
    
//   MD5 basic transformation. Transforms state using new buffer. (bytes)   
    public final void transform(byte[] buffer) {
        // Works on local copies and adds them back to state at the end, so a block changes state
        // only through those four additions.
        long a = state[0], b = state[1], c = state[2], d = state[3];
        long[] buf = new long[16];
        decode(buf, buffer, 64); // decode the 64-byte block into 16 words  
        
        a = stepF(a, b, c, d, buf[0], 7, 0xd76aa478L); /* 1 */
        d = stepF(d, a, b, c, buf[1], 12, 0xe8c7b756L); /* 2 */
        c = stepF(c, d, a, b, buf[2], 17, 0x242070dbL); /* 3 */
        b = stepF(b, c, d, a, buf[3], 22, 0xc1bdceeeL); /* 4 */
        a = stepF(a, b, c, d, buf[4], 7, 0xf57c0fafL); /* 5 */
        d = stepF(d, a, b, c, buf[5], 12, 0x4787c62aL); /* 6 */
        c = stepF(c, d, a, b, buf[6], 17, 0xa8304613L); /* 7 */
        b = stepF(b, c, d, a, buf[7], 22, 0xfd469501L); /* 8 */
        a = stepF(a, b, c, d, buf[8], 7, 0x698098d8L); /* 9 */
        d = stepF(d, a, b, c, buf[9], 12, 0x8b44f7afL); /* 10 */
        c = stepF(c, d, a, b, buf[10], 17, 0xffff5bb1L); /* 11 */
        b = stepF(b, c, d, a, buf[11], 22, 0x895cd7beL); /* 12 */
        a = stepF(a, b, c, d, buf[12], 7, 0x6b901122L); /* 13 */
        d = stepF(d, a, b, c, buf[13], 12, 0xfd987193L); /* 14 */
        c = stepF(c, d, a, b, buf[14], 17, 0xa679438eL); /* 15 */
        b = stepF(b, c, d, a, buf[15], 22, 0x49b40821L); /* 16 */
        
        a = stepG(a, b, c, d, buf[1], 5, 0xf61e2562L); /* 17 */
        d = stepG(d, a, b, c, buf[6], 9, 0xc040b340L); /* 18 */
        c = stepG(c, d, a, b, buf[11], 14, 0x265e5a51L); /* 19 */
        b = stepG(b, c, d, a, buf[0], 20, 0xe9b6c7aaL); /* 20 */
        a = stepG(a, b, c, d, buf[5], 5, 0xd62f105dL); /* 21 */
        d = stepG(d, a, b, c, buf[10], 9, 0x2441453L); /* 22 */
        c = stepG(c, d, a, b, buf[15], 14, 0xd8a1e681L); /* 23 */
        b = stepG(b, c, d, a, buf[4], 20, 0xe7d3fbc8L); /* 24 */
        a = stepG(a, b, c, d, buf[9], 5, 0x21e1cde6L); /* 25 */
        d = stepG(d, a, b, c, buf[14], 9, 0xc33707d6L); /* 26 */
        c = stepG(c, d, a, b, buf[3], 14, 0xf4d50d87L); /* 27 */
        b = stepG(b, c, d, a, buf[8], 20, 0x455a14edL); /* 28 */
        a = stepG(a, b, c, d, buf[13], 5, 0xa9e3e905L); /* 29 */
        d = stepG(d, a, b, c, buf[2], 9, 0xfcefa3f8L); /* 30 */
        c = stepG(c, d, a, b, buf[7], 14, 0x676f02d9L); /* 31 */
        b = stepG(b, c, d, a, buf[12], 20, 0x8d2a4c8aL); /* 32 */
        
        a = stepH(a, b, c, d, buf[5], 4, 0xfffa3942L); /* 33 */
        d = stepH(d, a, b, c, buf[8], 11, 0x8771f681L); /* 34 */
        c = stepH(c, d, a, b, buf[11], 16, 0x6d9d6122L); /* 35 */
        b = stepH(b, c, d, a, buf[14], 23, 0xfde5380cL); /* 36 */
        a = stepH(a, b, c, d, buf[1], 4, 0xa4beea44L); /* 37 */
        d = stepH(d, a, b, c, buf[4], 11, 0x4bdecfa9L); /* 38 */
        c = stepH(c, d, a, b, buf[7], 16, 0xf6bb4b60L); /* 39 */
        b = stepH(b, c, d, a, buf[10], 23, 0xbebfbc70L); /* 40 */
        a = stepH(a, b, c, d, buf[13], 4, 0x289b7ec6L); /* 41 */
        d = stepH(d, a, b, c, buf[0], 11, 0xeaa127faL); /* 42 */
        c = stepH(c, d, a, b, buf[3], 16, 0xd4ef3085L); /* 43 */
        b = stepH(b, c, d, a, buf[6], 23, 0x4881d05L); /* 44 */
        a = stepH(a, b, c, d, buf[9], 4, 0xd9d4d039L); /* 45 */
        d = stepH(d, a, b, c, buf[12], 11, 0xe6db99e5L); /* 46 */
        c = stepH(c, d, a, b, buf[15], 16, 0x1fa27cf8L); /* 47 */
        b = stepH(b, c, d, a, buf[2], 23, 0xc4ac5665L); /* 48 */
        
        a = stepI(a, b, c, d, buf[0], 6, 0xf4292244L); /* 49 */
        d = stepI(d, a, b, c, buf[7], 10, 0x432aff97L); /* 50 */
        c = stepI(c, d, a, b, buf[14], 15, 0xab9423a7L); /* 51 */
        b = stepI(b, c, d, a, buf[5], 21, 0xfc93a039L); /* 52 */
        a = stepI(a, b, c, d, buf[12], 6, 0x655b59c3L); /* 53 */
        d = stepI(d, a, b, c, buf[3], 10, 0x8f0ccc92L); /* 54 */
        c = stepI(c, d, a, b, buf[10], 15, 0xffeff47dL); /* 55 */
        b = stepI(b, c, d, a, buf[1], 21, 0x85845dd1L); /* 56 */
        a = stepI(a, b, c, d, buf[8], 6, 0x6fa87e4fL); /* 57 */
        d = stepI(d, a, b, c, buf[15], 10, 0xfe2ce6e0L); /* 58 */
        c = stepI(c, d, a, b, buf[6], 15, 0xa3014314L); /* 59 */
        b = stepI(b, c, d, a, buf[13], 21, 0x4e0811a1L); /* 60 */
        a = stepI(a, b, c, d, buf[4], 6, 0xf7537e82L); /* 61 */
        d = stepI(d, a, b, c, buf[11], 10, 0xbd3af235L); /* 62 */
        c = stepI(c, d, a, b, buf[2], 15, 0x2ad7d2bbL); /* 63 */
        b = stepI(b, c, d, a, buf[9], 21, 0xeb86d391L); /* 64 */
        
        // These sums can grow past 32 bits as longs; later step casts and encode use only the low
        // 32 bits.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    
    }

// MD5 update: update the context with the given octet array input   
    public final void update(byte[] input, int length) {
        // A local block for whole blocks copied straight from input, separate from the field that
        // keeps the partial tail.
        byte[] buffer = new byte[64];
        // Bytes already buffered, taken from the bit count: 80 bits counted so far gives index 10.
        int index = (int) ((count[0] >>> 3) & 0x3F);
        // If the sum wraps below the added bits, a carry goes into count[1]; length>>>29 adds the
        // bits of length*8 above 32.
        if ((count[0] += (length << 3)) < (length << 3)) count[1]++;
        count[1] += (length >>> 29);
        int firstpart = 64 - index;
        int i;
        // Example: with 10 bytes buffered and 100 new, firstpart 54 completes the buffer for one
        // transform. i+63<100 fails, so the last 46 bytes go to buffer positions 0 to 45.
        if (length >= firstpart) {
            copyBytes(this.buffer, input, index, 0, firstpart);
            transform(this.buffer);
            for (i = firstpart; i + 63 < length; i += 64) {
                copyBytes(buffer, input, 0, i, 64);
                transform(buffer);
            }
            index = 0;
        } else
            i = 0;
        // When no block was completed, i stays 0 and the whole input is appended after the bytes
        // already buffered.
        copyBytes(this.buffer, input, index, i, length - i);
    }


}
