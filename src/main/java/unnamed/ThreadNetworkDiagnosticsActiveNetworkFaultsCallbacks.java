/*
 * Accepts a ThreadNetworkDiagnostics ActiveNetworkFaultsList attribute callback and a long value,
 * and returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkDiagnosticsActiveNetworkFaultsCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.ThreadNetworkDiagnosticsCluster.ActiveNetworkFaultsListAttributeCallback callback,
            long remainingCapacity) {
    }
}
