package tw.evvedor.premium;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import tw.evvedor.DialogMessage;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.punchcard.FragmentClockInEnable;
import tw.evvedor.punchcard.FragmentClockInQRCodeScan;

/** Clock-in: enabling it with a company QR code picked from the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked image is decoded pixel by pixel
public class ClockInTest extends AppRun {

    /** Opens the scan page from the enable page and hands it a picked image, as the gallery does. */
    private static Fragment pickImage(MainActivity main, String qrContent) throws Exception {
        open(main, new FragmentClockInEnable());
        main.findViewById(R.id.button).performClick();
        idleUntil(() -> page(main) instanceof FragmentClockInQRCodeScan);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = qrContent.isEmpty() ? null : new QRCodeWriter().encode(qrContent, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix == null || !matrix.get(x, y) ? 0xFFFFFF : 0);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        Fragment scan = page(main);
        scan.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return scan;
    }

    @Test
    public void aCompanyQrCodeFromTheGalleryEnablesClockIn() throws Exception {
        MainActivity main = logInAndOpenMain();
        pickImage(main, "company-42");
        idleUntil(() -> SharedPreferencesDatabase.getInstance().loadIsEnableClockIn());
    }

    @Test
    public void anUnreadableImageShowsTheErrorAndEnablesNothing() throws Exception {
        MainActivity main = logInAndOpenMain();
        Fragment scan = pickImage(main, "");
        idleUntil(() -> scan.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogMessage));
        assertFalse(SharedPreferencesDatabase.getInstance().loadIsEnableClockIn());
    }
}
