/*
 * Takes a WiFiNetworkDiagnostics BeaconLostCount attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiNetworkDiagnosticsBeaconLostCountNotifier {
    public static void reportAttribute(ChipClusters.WiFiNetworkDiagnosticsCluster.BeaconLostCountAttributeCallback callback, long value) {
    }
}
