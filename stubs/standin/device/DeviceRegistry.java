// Stand-in state for the simulated devices: the gate controllers a test or run registered, found by UID and by LAN search.
package standin.device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceRegistry {
    private static final Map<String, SimulatedGateController> controllers = new LinkedHashMap<>();

    public static synchronized void register(SimulatedGateController controller) {
        controllers.put(controller.uid, controller);
    }

    public static synchronized void clear() {
        controllers.clear();
    }

    public static synchronized SimulatedGateController find(String uid) {
        return controllers.get(uid);
    }

    public static synchronized List<SimulatedGateController> all() {
        return new ArrayList<>(controllers.values());
    }
}
