/*
 * Accepts a ThreadNetworkDiagnostics Channel attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkDiagnosticsChannelCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.ThreadNetworkDiagnosticsCluster.ChannelAttributeCallback callback,
            long remainingCapacity) {
    }
}
