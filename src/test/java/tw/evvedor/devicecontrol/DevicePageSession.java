package tw.evvedor.devicecontrol;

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

/** A fresh account that owns one simulated controller, with its control page open as a tile tap opens it. */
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

    /** Adds the controller as the account's own device with the given PIN. */
    static void addDevice(SimulatedGateController gate, String pin) throws Exception {
        AtomicBoolean added = new AtomicBoolean(false);
        PKApplication.addDevice(new PKDevice("OURANOS", gate.uid.substring(0, 8), ProductFactory.createPkProduct(gate.model),
                gate.uid, pin, 3, "", "Gate", "0", "0"), event -> added.set(true));
        idleUntil(added::get);
    }

    /**
     * Adds the controller as the account's own device with the given PIN and taps it; returns its page once it shows.
     * The device list's first load from the backend ends first, since it builds the list anew.
     */
    static Fragment openDevicePage(MainActivity main, SimulatedGateController gate, String pin) throws Exception {
        idleUntil(() -> page(main) instanceof FragmentManagerDevices && !((FragmentManagerDevices) page(main)).initialLoad
                && !((FragmentManagerDevices) page(main)).loading);
        addDevice(gate, pin);
        idleUntil(() -> PKApplication.getDevice(gate.uid) != null);
        EventBus.getDefault().post(new PtDeviceSelectEvent(gate.uid, 1));
        idleUntil(() -> page(main) instanceof FragmentDeviceHome && devicePage(page(main)) != null);
        return devicePage(page(main));
    }

    /** Opens the controller's page as its owner and waits until the controller has verified the PIN. */
    static FragmentDeviceGate openVerified(SimulatedGateController gate) throws Exception {
        MainActivity main = logInAndOpenMain();
        FragmentDeviceGate page = (FragmentDeviceGate) openDevicePage(main, gate, "123456");
        idleUntil(() -> PKApplication.getDevice(gate.uid).getConnection().isVerified()
                && PKApplication.getDevice(gate.uid).getConnection().getStatus() == 1002);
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

    static Fragment devicePage(Fragment home) {
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (child instanceof BaseFragmentDevice && child.getView() != null) return child;
        }
        return null;
    }
}
