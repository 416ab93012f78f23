/*
 * Detects gzip-encoded HTTP responses from their headers and inflates a whole gzip body in memory,
 * handing back the input bytes whenever inflation fails.
 */
package tw.selvitro.model.http;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import okhttp3.Headers;

import tw.lanmeto.log.Debug;

/**
 * GZIP helpers for GzipNetworkInterceptor.
 */
public class GZIPUtils {
    public static boolean isGzip(@NonNull Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // The header is lower-cased and searched for "gzip" anywhere in it, so values such as
        // "GZIP" or "deflate, gzip" also count.
        return (contentEncoding != null) && contentEncoding.toLowerCase().contains("gzip");
    }

    /**
     * Returns the data unchanged when it cannot be inflated.
     */
    public static byte[] uncompress(@NonNull byte[] data) {
        // Empty input skips the stream entirely, because the GZIPInputStream constructor reads the
        // gzip header straight away.
        if (data.length == 0) {
            return data;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Debug.logError("Cannot uncompress, IOException = " + e);
            // Any IOException, such as a bad header or a truncated stream, returns the original
            // bytes.
            return data;
        }
    }
}
