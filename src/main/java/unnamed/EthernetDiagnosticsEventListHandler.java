/*
 * Receives an event list callback and a long, and the empty body leaves both unused.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class EthernetDiagnosticsEventListHandler {
  public static void attachCallback(ChipClusters.EthernetNetworkDiagnosticsCluster.EventListAttributeCallback callback, long target) { }
}
