/*
 * Accepts a ThreadNetworkDiagnostics ActiveTimestamp attribute callback and a long value, and
 * returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkDiagnosticsActiveTimestampCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.ThreadNetworkDiagnosticsCluster.ActiveTimestampAttributeCallback callback,
            long remainingCapacity) {
    }
}
