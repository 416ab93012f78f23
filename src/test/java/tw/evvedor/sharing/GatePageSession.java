package tw.evvedor.sharing;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import butterknife.internal.DebouncingOnClickListener;

import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.devicecontrol.FragmentDeviceGate;
import tw.evvedor.devicecontrol.FragmentDeviceHome;
import tw.evvedor.events.PtDeviceSelectEvent;
import tw.evvedor.product.ProductFactory;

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
        DeviceRegistry.register(gate);
    }

    /**
     * The owner adds the gate with its PIN, as the add-device pages leave it, once the device list's first load is
     * in: a list still on its way would lack the gate and take it for one that the backend dropped.
     */
    void addGateOnPhone(MainActivity main) throws Exception {
        FragmentManagerDevices list = (FragmentManagerDevices) top(main);
        idleUntil(() -> !list.initialLoad && !list.loading);
        AtomicBoolean added = new AtomicBoolean(false);
        PKApplication.addDevice(new PKDevice("OURANOS", gate.uid.substring(0, 8), ProductFactory.createPkProduct(gate.model),
                gate.uid, gate.getPin(), 3, "", "Gate", "0", "0"), event -> added.set(true));
        idleUntil(added::get);
    }

    /** Adds the gate and taps its tile; returns the page once the gate verified the PIN. */
    FragmentDeviceGate openGatePage(MainActivity main) throws Exception {
        addGateOnPhone(main);
        EventBus.getDefault().post(new PtDeviceSelectEvent(gate.uid, 1));
        idleUntil(() -> gatePage(main) != null);
        idleUntil(() -> PKApplication.getDevice(gate.uid).getConnection().isVerified());
        return gatePage(main);
    }

    static FragmentDeviceGate gatePage(MainActivity main) {
        if (!(top(main) instanceof FragmentDeviceHome)) return null;
        for (Fragment child : top(main).getChildFragmentManager().getFragments()) {
            if (child instanceof FragmentDeviceGate && child.getView() != null) return (FragmentDeviceGate) child;
        }
        return null;
    }
}
