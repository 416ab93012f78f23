// Stand-in state for the simulated devices: the gate controllers a test or run registered, found by UID and by LAN search, and the P2P doorbells, found by device id.
package standin.device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceRegistry {
    private static final Map<String, SimulatedGateController> controllers = new LinkedHashMap<>();
    private static final Map<String, SimulatedDoorbell> doorbells = new LinkedHashMap<>();

    public static synchronized void register(SimulatedGateController controller) {
        controllers.put(controller.uid, controller);
    }

    public static synchronized void register(SimulatedDoorbell doorbell) {
        doorbells.put(doorbell.deviceId, doorbell);
    }

    public static synchronized void clear() {
        controllers.clear();
        doorbells.clear();
    }

    public static synchronized SimulatedDoorbell findDoorbell(String deviceId) {
        return doorbells.get(deviceId);
    }

    public static synchronized SimulatedGateController find(String uid) {
        return controllers.get(uid);
    }

    public static synchronized List<SimulatedGateController> all() {
        return new ArrayList<>(controllers.values());
    }
}
