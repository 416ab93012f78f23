/*
 * Tests enabling clock-in with a company QR code, the clock-in history, and removing a company.
 * pickImage drives the enable page to the scan page and hands it a PNG in a temp file, drawn with
 * ZXing from the given text, or left all white when the text is empty; native graphics and a
 * MediaStore shadow with no overrides let the app decode that file's real pixels. The other tests
 * set up the company link and clock-ins directly on the backend replacement through call, then
 * check the history tab's rows and that removing the only company hides the company list.
 */
package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentAccountSetting;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.historicalMessage.FragmentHistoricalMessageHome;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.punchcard.FragmentClockInEnable;
import tw.evvedor.punchcard.FragmentClockInHistory;
import tw.evvedor.punchcard.FragmentClockInQRCodeScan;

/** Clock-in: enabling it with a company QR code picked from the gallery, the history, disconnecting a company. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked image is decoded pixel by pixel
@Config(shadows = ClockInTest.RealMedia.class)
public class ClockInTest extends AppRun {

    /** Robolectric's own MediaStore shadow hands back a blank bitmap; this one lets the framework read the file. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMedia {
    }

    /** Opens the scan page from the enable page and hands it a picked image, as the gallery does. */
    private static Fragment pickImage(MainActivity main, String qrContent) throws Exception {
        // The enable page's button has the id button; the test waits until the page shown becomes
        // the scan page.
        open(main, new FragmentClockInEnable());
        main.findViewById(R.id.button).performClick();
        idleUntil(() -> page(main) instanceof FragmentClockInQRCodeScan);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // With an empty text there is no matrix, so every pixel below stays white and the image
        // holds no code to read.
        BitMatrix matrix = qrContent.isEmpty() ? null : new QRCodeWriter().encode(qrContent, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // A set module gives black (0), anything else white (0xFFFFFF), on a 300 by 300
                // grid matching the matrix size.
                image.setRGB(x, y, matrix == null || !matrix.get(x, y) ? 0xFFFFFF : 0);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        Fragment scan = page(main);
        // Request code 1 with RESULT_OK and the file's URI as data is what the gallery returns;
        // the scan fragment is handed back so callers can watch its child dialogs.
        scan.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return scan;
    }

    @Test
    public void aCompanyQrCodeFromTheGalleryEnablesClockIn() throws Exception {
        MainActivity main = logInAndOpenMain();
        pickImage(main, "company-42");
        // The test passes once the saved flag turns true after the "company-42" code is read.
        idleUntil(() -> SharedPreferencesDatabase.getInstance().loadIsEnableClockIn());
    }

    @Test
    public void anUnreadableImageShowsTheErrorAndEnablesNothing() throws Exception {
        MainActivity main = logInAndOpenMain();
        Fragment scan = pickImage(main, "");
        // The unreadable image shows a DialogMessage under the scan page, and the flag must still
        // be false afterwards.
        idleUntil(() -> scan.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogMessage));
        assertFalse(SharedPreferencesDatabase.getInstance().loadIsEnableClockIn());
    }

    /**
     * Depth-first search of the view tree: returns the view itself if it is a RecyclerView, else
     * the first one found among its children, or null; a view that is not a ViewGroup ends the
     * loop at once.
     */
    private static RecyclerView listIn(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void theAccountsClockInsShowInTheHistoryTab() throws Exception {
        backend.addCompanyDevice("acme", "gate-1", "A0B1C2D3E4F6", "Side gate");
        MainActivity main = logInAndOpenMain();
        assertEquals(200, call("POST", "companies/connect", "{\"connectToken\":\"acme\"}"));
        // Two clock-ins at the same device a minute apart, 60_000 ms before now and now; each must
        // be answered 201.
        assertEquals(201, call("POST", "clock_in", "{\"companyId\":\"acme\",\"deviceId\":\"gate-1\",\"timestamp\":" + (System.currentTimeMillis() - 60_000) + "}"));
        assertEquals(201, call("POST", "clock_in", "{\"companyId\":\"acme\",\"deviceId\":\"gate-1\",\"timestamp\":" + System.currentTimeMillis() + "}"));
        open(main, FragmentManagerDevices.newInstance());
        idleUntil(() -> SharedPreferencesDatabase.getInstance().loadIsEnableClockIn());

        Fragment home = open(main, new FragmentHistoricalMessageHome(true, true));
        // The history tab is a child of the home page; the test waits until it exists and has a
        // view before searching it.
        idleUntil(() -> home.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentClockInHistory && f.getView() != null));
        Fragment history = home.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentClockInHistory).findFirst().get();
        RecyclerView list = listIn(history.getView());
        // Three items are the header at position 0 and the two clock-ins at 1 and 2; position 1
        // having a holder means the rows are laid out.
        idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        // Both clock-ins show whole: the list has the page below the header to itself.
        for (int i = 1; i <= 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            Rect shown = new Rect();
            // A true result with a visible height equal to the row's height means the row is not
            // clipped by the screen or the header.
            assertTrue(row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight());
            // The name field shows the company id "acme", while the label starts with the device's
            // place and a space.
            assertEquals("acme", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.tv_device_label)).getText().toString().startsWith("Side gate "));
        }
    }

    @Test
    public void disconnectingTheLastCompanyTurnsClockInOff() throws Exception {
        MainActivity main = logInAndOpenMain();
        assertEquals(200, call("POST", "companies/connect", "{\"connectToken\":\"acme\"}"));
        Fragment setting = open(main, new FragmentAccountSetting());
        RecyclerView companies = setting.getView().findViewById(R.id.clockInRecycler);
        // Waits until the adapter is set and the first company's row is laid out.
        idleUntil(() -> companies.getAdapter() != null && companies.findViewHolderForAdapterPosition(0) != null);
        // Tapping the row's icon opens a DialogMessage tagged in the settings page; its negative
        // button is the one that goes on to the disconnect here.
        companies.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chatHeaderIcon).performClick();
        idleUntil(() -> setting.getChildFragmentManager().findFragmentByTag("DialogMessage") != null);
        ((DialogMessage) setting.getChildFragmentManager().findFragmentByTag("DialogMessage")).getNegativeButton().performClick();

        // The company list hides once no company is left; a second disconnect answered 404 shows
        // the backend no longer has the link.
        idleUntil(() -> companies.getVisibility() == View.GONE);
        assertEquals(404, call("POST", "companies/disconnect", "{\"companyId\":\"acme\"}"));
    }
}
