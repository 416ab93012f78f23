/*
 * Receives a PHYRate attribute callback and a long; the empty body ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class EthernetPhyRateHandler {
  public static void attachCallback(ChipClusters.EthernetNetworkDiagnosticsCluster.PHYRateAttributeCallback callback, long target) { }
}
