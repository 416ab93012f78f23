/*
 * Accepts a ThreadNetworkDiagnostics AttributeList attribute callback and a long value, and
 * returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkDiagnosticsAttributeListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.ThreadNetworkDiagnosticsCluster.AttributeListAttributeCallback callback,
            long remainingCapacity) {
    }
}
