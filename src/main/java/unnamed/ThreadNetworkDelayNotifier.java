/*
 * Takes a ThreadNetworkDiagnostics Delay attribute callback and a long, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkDelayNotifier {
    public static void reportAttribute(ChipClusters.ThreadNetworkDiagnosticsCluster.DelayAttributeCallback callback, long value) {
    }
}
