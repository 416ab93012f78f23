/*
 * Takes a ThreadNetworkDiagnostics DataVersion attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkDataVersionNotifier {
    public static void reportAttribute(ChipClusters.ThreadNetworkDiagnosticsCluster.DataVersionAttributeCallback callback, long value) {
    }
}
