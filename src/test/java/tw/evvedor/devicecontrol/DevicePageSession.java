package tw.evvedor.devicecontrol;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.adddevice.AppSession;
import tw.evvedor.deviceinfo.FragmentDevInfo;
import tw.evvedor.events.PtDeviceSelectEvent;
import tw.evvedor.product.ProductFactory;
import tw.selvitro.model.connection.IConnection;

/** A fresh account that owns one device, with its control page open as a tile tap opens it. */
public abstract class DevicePageSession extends AppSession {
    private static int gates = 0;

    /** A Wi-Fi controller (uuid type 1) of the model with its own UID, reached over RDT, and the maker's record of it with its model code. */
    static SimulatedGateController placeGate(String model, String modelCode, String pin) {
        String uid = String.format("PAGE0TESTUID%08d", ++gates);
        SimulatedGateController gate = new SimulatedGateController(uid, model, pin);
        DeviceRegistry.register(gate);
        backend.recordUnit(uid, "1", model, modelCode);
        return gate;
    }

    /** Adds the device as the account's own, as a finished add-device flow does. */
    public static void own(PKDevice device) throws InterruptedException {
        AtomicBoolean added = new AtomicBoolean(false);
        PKApplication.addDevice(device, event -> added.set(true));
        idleUntil(added::get);
    }

    /** Adds the controller as the account's own device with the given PIN. */
    public static void addDevice(SimulatedGateController gate, String pin) throws Exception {
        own(new PKDevice("OURANOS", gate.uid.substring(0, 8), ProductFactory.createPkProduct(gate.model),
                gate.uid, pin, 3, "", "Gate", "0", "0"));
    }

    /** Waits for the device list's first load from the backend to end, since it builds the list anew. */
    public static void awaitDeviceList(MainActivity main) throws InterruptedException {
        idleUntil(() -> page(main) instanceof FragmentManagerDevices && !((FragmentManagerDevices) page(main)).initialLoad
                && !((FragmentManagerDevices) page(main)).loading);
    }

    /** Registers and logs in a new account, opens the main screen and adds the device as its owner. */
    static MainActivity logInWith(PKDevice device) throws Exception {
        MainActivity main = logInAndOpenMain();
        awaitDeviceList(main);
        own(device);
        return main;
    }

    /** Adds the controller as the account's own device with the given PIN and taps it; returns its page once it shows. */
    static Fragment openDevicePage(MainActivity main, SimulatedGateController gate, String pin) throws Exception {
        awaitDeviceList(main);
        addDevice(gate, pin);
        idleUntil(() -> PKApplication.getDevice(gate.uid) != null);
        return openPage(main, gate.uid, BaseFragmentDevice.class);
    }

    /** Taps the device's tile and returns its control page once it shows. */
    public static <T extends Fragment> T openPage(MainActivity main, String uid, Class<T> pageClass) throws InterruptedException {
        EventBus.getDefault().post(new PtDeviceSelectEvent(uid, 1));
        idleUntil(() -> page(main) instanceof FragmentDeviceHome && child(page(main), pageClass) != null);
        return child(page(main), pageClass);
    }

    /** Opens the controller's page as its owner and waits until the controller has verified the PIN. */
    static FragmentDeviceGate openVerified(SimulatedGateController gate) throws Exception {
        MainActivity main = logInAndOpenMain();
        FragmentDeviceGate page = (FragmentDeviceGate) openDevicePage(main, gate, "123456");
        idleUntil(() -> PKApplication.getDevice(gate.uid).getConnection().isVerified()
                && PKApplication.getDevice(gate.uid).getConnection().getStatus() == IConnection.STATE_CONNECTED);
        return page;
    }

    /** Opens the verified controller's page, then its device info from the page's menu. */
    static FragmentDevInfo openDeviceInfo(SimulatedGateController gate) throws Exception {
        FragmentDeviceGate page = openVerified(gate);
        MainActivity main = (MainActivity) page.getActivity();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_device_info));
        idleUntil(() -> page(main) instanceof FragmentDevInfo);
        return (FragmentDevInfo) page(main);
    }

    public static <T extends Fragment> T child(Fragment parent, Class<T> pageClass) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(child) && child.getView() != null) return pageClass.cast(child);
        }
        return null;
    }

    /** A finger's tap on the spot where the view lies: the gate area's own hit testing picks what takes it. */
    static void tap(View spot) {
        ViewGroup area = (ViewGroup) spot.getParent();
        float x = spot.getLeft() + spot.getWidth() / 2f;
        float y = spot.getTop() + spot.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
