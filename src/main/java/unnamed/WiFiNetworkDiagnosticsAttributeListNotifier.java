/*
 * Takes a WiFiNetworkDiagnostics AttributeList attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiNetworkDiagnosticsAttributeListNotifier {
    public static void reportAttribute(ChipClusters.WiFiNetworkDiagnosticsCluster.AttributeListAttributeCallback callback, long value) {
    }
}
