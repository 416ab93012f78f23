/*
 * Accepts a ThreadNetworkDiagnostics AcceptedCommandList attribute callback and a long value, and
 * returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkDiagnosticsAcceptedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.ThreadNetworkDiagnosticsCluster.AcceptedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
