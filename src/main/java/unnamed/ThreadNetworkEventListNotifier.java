/*
 * Takes a ThreadNetworkDiagnostics EventList attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkEventListNotifier {
    public static void reportAttribute(ChipClusters.ThreadNetworkDiagnosticsCluster.EventListAttributeCallback callback, long value) {
    }
}
