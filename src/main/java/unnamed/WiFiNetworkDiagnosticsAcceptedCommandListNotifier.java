/*
 * Takes a WiFiNetworkDiagnostics AcceptedCommandList attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiNetworkDiagnosticsAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.WiFiNetworkDiagnosticsCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
