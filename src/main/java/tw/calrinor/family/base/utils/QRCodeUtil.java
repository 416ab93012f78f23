/*
 * Renders a string as a QR code bitmap with the ZXing writer, using UTF-8 text and no quiet-zone
 * margin.
 */
package tw.calrinor.family.base.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class QRCodeUtil {
    public static Bitmap createQrCodeBitmap(String url, int size) throws WriterException {
        Hashtable hints = new Hashtable();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        // size is passed as both width and height, but the bitmap takes the matrix's own
        // dimensions, which are read back below.
        BitMatrix matrix = (new MultiFormatWriter()).encode(url, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[height * width];

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                if (matrix.get(x, y)) {
                    // Row-major index that matches the stride passed to setPixels; unset modules
                    // stay 0, which ARGB_8888 shows as fully transparent.
                    pixels[y * width + x] = -16777216;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
