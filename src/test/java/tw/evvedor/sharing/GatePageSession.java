package tw.evvedor.sharing;

import org.junit.Before;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.devicecontrol.DevicePageSession;
import tw.evvedor.devicecontrol.FragmentDeviceGate;

/** A simulated gate that uploads its records to the backend, added on this phone by its owner, with its page open as a tile tap opens it. */
abstract class GatePageSession extends LoggedInTest {
    private static int gates = 0;
    SimulatedGateController gate;

    @Before
    public void placeGate() throws Exception {
        // A click's debounce is lifted by a task on the main looper, which a test that ends right after its click drops.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        DeviceRegistry.clear();
        gate = new SimulatedGateController(String.format("SHARE0TESTUID%07d", ++gates), "PS19042", "123456");
        gate.cloud = backend;
        // The maker's records let it be shared with one account.
        backend.recordUnit(gate.uid, "1", "PS19042", null);
        backend.recordUnitShareQuota(gate.uid, 1);
        DeviceRegistry.register(gate);
    }

    /**
     * The owner adds the gate with its PIN, as the add-device pages leave it, once the device list's first load is
     * in: a list still on its way would lack the gate and take it for one that the backend dropped.
     */
    void addGateOnPhone(MainActivity main) throws Exception {
        DevicePageSession.awaitDeviceList(main);
        DevicePageSession.addDevice(gate, gate.getPin());
    }

    /** Adds the gate and taps its tile; returns the page once the gate verified the PIN. */
    FragmentDeviceGate openGatePage(MainActivity main) throws Exception {
        addGateOnPhone(main);
        DevicePageSession.openPage(main, gate.uid, FragmentDeviceGate.class);
        idleUntil(() -> PKApplication.getDevice(gate.uid).getConnection().isVerified());
        return DevicePageSession.child(top(main), FragmentDeviceGate.class);
    }
}
