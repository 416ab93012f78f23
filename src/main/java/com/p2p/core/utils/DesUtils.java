/*
 * Builds the cipher and key on every call, so no state is kept between calls.
 */
package com.p2p.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES (ECB, PKCS5 padding) of a text with a key text, as Base64. */
public class DesUtils {

    public static String encryptDES(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec uses the first eight bytes of the UTF-8 key and throws if the key has
            // fewer.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, including a short key, is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
