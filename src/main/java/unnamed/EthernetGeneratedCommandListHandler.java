/*
 * Accepts a generated command list callback plus a long, returning without invoking or storing
 * either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class EthernetGeneratedCommandListHandler {
  public static void attachCallback(ChipClusters.EthernetNetworkDiagnosticsCluster.GeneratedCommandListAttributeCallback callback, long target) { }
}
