/*
 * Takes a full duplex attribute callback and a long; neither is used.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class EthernetFullDuplexHandler {
  public static void attachCallback(ChipClusters.EthernetNetworkDiagnosticsCluster.FullDuplexAttributeCallback callback, long target) { }
}
