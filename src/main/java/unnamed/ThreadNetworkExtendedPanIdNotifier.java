/*
 * Takes a ThreadNetworkDiagnostics ExtendedPanId attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkExtendedPanIdNotifier {
    public static void reportAttribute(ChipClusters.ThreadNetworkDiagnosticsCluster.ExtendedPanIdAttributeCallback callback, long value) {
    }
}
