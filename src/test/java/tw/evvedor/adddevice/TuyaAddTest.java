package tw.evvedor.adddevice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.thingclips.smart.android.user.api.ILogoutCallback;
import com.thingclips.smart.home.sdk.ThingHomeSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import tw.calrinor.TuyaLib;
import tw.calrinor.family.FamilyManager;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.LanDeviceAdapter;
import tw.evvedor.LanDeviceTypeGroupAdapter;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.addDeviceTuya.DialogTuyaAddDeviceHint;
import tw.evvedor.addDeviceTuya.FragmentAddTuyaMain;
import tw.evvedor.addDeviceTuya.FragmentQRCodeAddTuya;
import tw.evvedor.addDeviceTuya.FragmentQRCodeAddTuyaWifiSetting;
import tw.evvedor.addDeviceTuya.FragmentWiredAddTuya;

/** Adding a Tuya camera by the QR code it reads, and a Tuya wired gateway, against the Tuya stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TuyaAddTest extends AppSession {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The last test's account leaves the Tuya cloud, as a logout does, so that this test's account logs in to its own home. */
    @Before
    public void freshFamily() {
        FamilyManager.instance = null;
        ThingHomeSdk.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
            }
        });
    }

    /** The phone on the home Wi-Fi, with location on and allowed, as the Wi-Fi pages check. */
    private void joinHomeWifi() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"HomeNet\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private MainActivity logInToTuya() throws Exception {
        MainActivity main = logInAndOpenMain();
        idleUntil(() -> TuyaLib.isTuyaLoggedIn() && FamilyManager.getInstance(app).getCurrentHome() != null);
        joinHomeWifi();
        return main;
    }

    /** Opens the Tuya add page of this product type, presses one of its add buttons and goes through the hint pages. */
    private static void passHints(MainActivity main, int flowType, int button, int pages) {
        FragmentAddTuyaMain start = (FragmentAddTuyaMain) open(main, FragmentAddTuyaMain.newInstance(flowType));
        start.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogTuyaAddDeviceHint hint = (DialogTuyaAddDeviceHint) start.getChildFragmentManager().findFragmentByTag("DialogMessage");
        for (int i = 0; i < pages; i++) {
            hint.getPositiveButton().performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cameraReadingTheQrCodeEndsInTheDeviceList() throws Exception {
        String uuid = String.format("TUYATEST%012d", System.nanoTime() % 1000000000000L);
        // The maker's record of the unit: a Tuya DOME1 camera (uuid type 7, product type 189).
        backend.recordUnit(uuid, "7", "DOME1", "189");
        ThingHomeSdk.placeCamera(uuid);
        MainActivity main = logInToTuya();

        // Three hint pages: next, next, then confirm.
        passHints(main, 11, R.id.btn_tuya_qrcode_add, 3);
        idleUntil(() -> page(main) instanceof FragmentQRCodeAddTuyaWifiSetting);
        ((EditText) page(main).getView().findViewById(R.id.EditText_Password)).setText("password1");
        page(main).getView().findViewById(R.id.Button_Connect).performClick();

        idleUntil(() -> page(main) instanceof FragmentQRCodeAddTuya);
        FragmentQRCodeAddTuya qr = (FragmentQRCodeAddTuya) page(main);
        // The user taps "heard", and the camera is shown the code on the page: it reads it and pairs.
        qr.getView().findViewById(R.id.btnPromptHeard).performClick();
        ImageView code = qr.getView().findViewById(R.id.imgTuyaQrcode);
        idleUntil(() -> code.getDrawable() instanceof BitmapDrawable);
        assertTrue(ThingHomeSdk.showToCamera(((BitmapDrawable) code.getDrawable()).getBitmap()));
        idleUntil(() -> qr.deviceNameDialog != null && qr.deviceNameDialog.isVisible());
        assertTrue(PKApplication.getDevice(uuid) != null);
        assertTrue(CameraAddTest.backendDeviceUuids().contains(uuid));
        qr.deviceNameDialog.dismiss();
        idleUntil(() -> page(main) instanceof FragmentManagerDevices);
    }

    @Test
    public void wiredGatewayFoundOnTheNetworkEndsInTheDeviceList() throws Exception {
        String uuid = String.format("TUYAGATE%012d", System.nanoTime() % 1000000000000L);
        // The maker's record of the unit: a wired Tuya DOME2 camera (uuid type 7, product type 245).
        backend.recordUnit(uuid, "7", "DOME2", "245");
        ThingHomeSdk.placeGateway(uuid);
        MainActivity main = logInToTuya();

        // Four hint pages for the wired add: next three times, then confirm.
        passHints(main, 12, R.id.btn_tuya_qrcode_wired, 4);
        idleUntil(() -> page(main) instanceof FragmentWiredAddTuya);
        FragmentWiredAddTuya wired = (FragmentWiredAddTuya) page(main);
        LanDeviceAdapter found = ((LanDeviceTypeGroupAdapter.LanDeviceTypeGroupItem) wired.mLanSearchListViewAdapter.getItem(0)).getAdapter();
        idleUntil(() -> found.getCount() > 0);
        found.getView(0, null, wired.mLanSearchListView).performClick();

        // Once added, the page asks for the device's name.
        idleUntil(() -> wired.getChildFragmentManager().findFragmentByTag("DialogMessage") != null);
        // A list answer that lands meanwhile empties the app's list and rebuilds it on a thread of its own.
        idleUntil(() -> PKApplication.getDevice(uuid) != null);
        assertTrue(CameraAddTest.backendDeviceUuids().contains(uuid));
    }

    @Test
    public void cameraOfAProductTypeTheAppDoesNotKnowIsNotAddedAndThePageGoesBack() throws Exception {
        String uuid = String.format("TUYAUNKN%012d", System.nanoTime() % 1000000000000L);
        // The maker's record of the unit: a Tuya camera (uuid type 7) of a product type that no model of the app has.
        backend.recordUnit(uuid, "7", "DOME9", "999");
        ThingHomeSdk.placeCamera(uuid);
        MainActivity main = logInToTuya();

        passHints(main, 11, R.id.btn_tuya_qrcode_add, 3);
        idleUntil(() -> page(main) instanceof FragmentQRCodeAddTuyaWifiSetting);
        ((EditText) page(main).getView().findViewById(R.id.EditText_Password)).setText("password1");
        page(main).getView().findViewById(R.id.Button_Connect).performClick();
        idleUntil(() -> page(main) instanceof FragmentQRCodeAddTuya);
        FragmentQRCodeAddTuya qr = (FragmentQRCodeAddTuya) page(main);
        qr.getView().findViewById(R.id.btnPromptHeard).performClick();
        ImageView code = qr.getView().findViewById(R.id.imgTuyaQrcode);
        idleUntil(() -> code.getDrawable() instanceof BitmapDrawable);
        assertTrue(ThingHomeSdk.showToCamera(((BitmapDrawable) code.getDrawable()).getBitmap()));

        // The page names the unknown type and goes back; the camera stays out of the app and the account.
        idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.UnknownWarrantyCode) + ", product_type = 999"));
        idleUntil(() -> !(page(main) instanceof FragmentQRCodeAddTuya));
        long settle = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < settle) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertNull(PKApplication.getDevice(uuid));
        assertFalse(CameraAddTest.backendDeviceUuids().contains(uuid));
    }

    @Test
    public void hintPagesLeftOpenWhileThePhoneTurnsStillLeadToTheWifiPage() throws Exception {
        logInToTuya();
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup().visible();
        try {
            open(turned.get(), FragmentAddTuyaMain.newInstance(11)).getView().findViewById(R.id.btn_tuya_qrcode_add).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The phone turns: the screen and its open hint dialog are built again by the system.
            turned.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            MainActivity main = turned.get();
            DialogTuyaAddDeviceHint hint = (DialogTuyaAddDeviceHint) page(main).getChildFragmentManager().findFragmentByTag("DialogMessage");
            // Three hint pages: next, next, then confirm.
            for (int i = 0; i < 3; i++) {
                hint.getPositiveButton().performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            idleUntil(() -> page(main) instanceof FragmentQRCodeAddTuyaWifiSetting);
        } finally {
            turned.pause().stop().destroy();
        }
    }
}
