/*
 * Turns strings into single-line Base64 text, either of their UTF-8 bytes or of the 16-byte MD5
 * digest of those bytes.
 */
package tw.selvitro.model.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base64 text of UTF-8 strings and of their MD5 digests, without line breaks.
 */
public class Encoder {

    public static String base64Encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String MD5Base64Encode(String text) {
        try {
            // A 16-byte digest always encodes to 24 Base64 characters, the last two being "="
            // padding.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
