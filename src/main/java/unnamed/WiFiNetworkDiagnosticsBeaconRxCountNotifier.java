/*
 * Takes a WiFiNetworkDiagnostics BeaconRxCount attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiNetworkDiagnosticsBeaconRxCountNotifier {
    public static void reportAttribute(ChipClusters.WiFiNetworkDiagnosticsCluster.BeaconRxCountAttributeCallback callback, long value) {
    }
}
