/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the 32-byte digest as 64 lowercase hex
 * characters.
 */
package com.cydara.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用于计算 SHA-256 摘要
 */
public class SHA {
    /**
     * 计算字符串的 SHA-256 摘要，返回小写十六进制字符串
     */
    public static String sha256Hex(String content) throws NoSuchAlgorithmException {
        //获取 SHA-256 摘要实例
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(content.getBytes(StandardCharsets.UTF_8));//写入字符串的 UTF-8 字节
        //计算摘要
        byte[] digest = messageDigest.digest();
        //接着对于结果进行拼接
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // Masking drops the sign, so a byte of -1 becomes 255 and prints as "ff" instead of
            // "ffffffff".
            int i = b & 0xFF;
            String hex = Integer.toHexString(i);
            // Pads one-digit values: 0x0A gives "a", which becomes "0a", keeping exactly two
            // characters per byte.
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }
        return builder.toString();
    }
}
