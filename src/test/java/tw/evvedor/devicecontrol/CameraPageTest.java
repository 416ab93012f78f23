package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import standin.device.DeviceRegistry;
import standin.device.SimulatedCamera;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.deviceinfo.FragmentDevInfo;
import tw.evvedor.product.ProductFactory;
import tw.selvitro.model.connection.IConnection;

/** A TUTK IP camera's page, as a tile tap opens it, against a simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraPageTest extends DevicePageSession {

    private SimulatedCamera placeCamera(String uid) {
        SimulatedCamera camera = new SimulatedCamera(uid, "IPCam", "123456");
        DeviceRegistry.register(camera);
        // The maker's record of the unit: an IP camera (uuid type 2) of a camera product code.
        backend.recordUnit(uid, "2", "IPCam", "251");
        return camera;
    }

    /** Owns the camera, opens its page and waits until the camera took its PIN. */
    private FragmentDeviceChowCamChowBell openConnectedCamera(MainActivity main, String uid) throws Exception {
        FragmentDeviceChowCamChowBell page = openPage(main, uid, FragmentDeviceChowCamChowBell.class);
        idleUntil(() -> PKApplication.getDevice(uid).getConnection().getStatus() == IConnection.STATE_CONNECTED && PKApplication.getDevice(uid).getConnection().isVerified());
        return page;
    }

    private MainActivity ownCamera(String uid) throws Exception {
        return logInWith(new PKDevice("IPCam", uid.substring(0, 8), ProductFactory.createPkProduct("IPCam"),
                uid, "123456", 3, "", "Camera", "0", "0"));
    }

    @Test
    public void liveViewStartsAndTheCamerasEventsAreListed() throws Exception {
        String uid = "CAM00000000000000001";
        SimulatedCamera camera = placeCamera(uid);
        long eventTime = System.currentTimeMillis() - 3600_000L;
        camera.events.add(eventTime / 1000 * 1000);
        MainActivity main = ownCamera(uid);
        FragmentDeviceChowCamChowBell first = openConnectedCamera(main, uid);
        idleUntil(() -> first.streamStarted);
        int firstFrames = camera.framesSent;
        // Back to the list, then the same tile again: the camera, still connected, sends the new page's stream its
        // picture, and the page shows it as started, with no loading strip left over it once the page has settled.
        main.getOnBackPressedDispatcher().onBackPressed();
        idleUntil(() -> page(main) instanceof FragmentManagerDevices);
        FragmentDeviceChowCamChowBell page = openPage(main, uid, FragmentDeviceChowCamChowBell.class);
        idleUntil(() -> camera.framesSent > firstFrames && page.streamStarted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(page.tvTopErrorMessage.isShown());
        // The stream being ready asks the camera for its events of the last days; they show in the list.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(eventTime);
        idleUntil(() -> showsText(page.getView().findViewById(R.id.rv_play_back), time));
        // No "no data" label stands over the listed events.
        assertFalse(page.getView().findViewById(R.id.tv_no_playback_data).isShown());
    }

    @Test
    public void tappingAListedEventPlaysItBackFromTheCamera() throws Exception {
        String uid = "CAM00000000000000003";
        SimulatedCamera camera = placeCamera(uid);
        long eventTime = (System.currentTimeMillis() - 3600_000L) / 1000 * 1000;
        camera.events.add(eventTime);
        MainActivity main = ownCamera(uid);
        openConnectedCamera(main, uid);
        FragmentDeviceChowCamChowBell page = openPage(main, uid, FragmentDeviceChowCamChowBell.class);
        RecyclerView list = page.getView().findViewById(R.id.rv_play_back);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(eventTime);
        idleUntil(() -> page.streamStarted && row(list, time) != null);
        int liveFrames = camera.framesSent;

        row(list, time).findViewById(R.id.imgPlayBackItemPlay).performClick();
        // The camera plays the event back on its playback channel, and the page shows that stream as the playing event.
        idleUntil(() -> Long.valueOf(eventTime).equals(camera.playing) && camera.framesSent > liveFrames && page.streamStarted
                && page.pendingPlaybackItem != null && page.pendingPlaybackItem.getEvent().getDateTimeInMillis() == eventTime);
        // After the playback stream's first frames the page stays in playback, the row lit and the way back to live shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.playbackMode);
        assertEquals(eventTime, page.playbackAdapter.getPlayingItem().getEvent().getDateTimeInMillis());
        assertTrue(page.getView().findViewById(R.id.img_control_page_bottom_live).isShown());
    }

    @Test
    public void aWrongPinShowsTheWrongPinMessage() throws Exception {
        String uid = "CAM00000000000000004";
        placeCamera(uid);
        MainActivity main = logInWith(new PKDevice("IPCam", uid.substring(0, 8), ProductFactory.createPkProduct("IPCam"),
                uid, "654321", 3, "", "Camera", "0", "0"));
        FragmentDeviceChowCamChowBell page = openPage(main, uid, FragmentDeviceChowCamChowBell.class);

        // The camera refuses the PIN; the page says so over its stream.
        idleUntil(() -> showsText(page.getView(), main.getString(R.string.string_7f12016e)));
        assertEquals(IConnection.STATE_WRONG_PASSWORD, PKApplication.getDevice(uid).getConnection().getStatus());
    }

    @Test
    public void cameraClockIsSyncedFromTheDeviceInfoPage() throws Exception {
        String uid = "CAM00000000000000002";
        SimulatedCamera camera = placeCamera(uid);
        camera.clockOffsetMillis = -3 * 3600_000L;
        MainActivity main = ownCamera(uid);
        FragmentDeviceChowCamChowBell page = openConnectedCamera(main, uid);

        page.onOptionsItemSelected(new RoboMenuItem(R.id.device_info_setting));
        idleUntil(() -> page(main) instanceof FragmentDevInfo);
        RecyclerView rows = findRecycler(page(main).getView());
        String title = main.getString(R.string.string_7f12019c);
        // The camera's clock is three hours behind: its row offers the sync.
        idleUntil(() -> row(rows, title) != null && row(rows, title).isEnabled());
        row(rows, title).performClick();

        int phoneZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600_000 + 13;
        idleUntil(() -> camera.ntpMode == 1 && camera.timeZone == phoneZone);
        assertEquals("time.windows.com", camera.ntpServer);
    }

    static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row whose title is the given text, scrolled into view. */
    static View row(RecyclerView list, String title) {
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && hasText(holder.itemView, title)) return holder.itemView;
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
