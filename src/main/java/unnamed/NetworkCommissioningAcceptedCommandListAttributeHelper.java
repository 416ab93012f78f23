/*
 * Accepts a network commissioning accepted-command-list callback and a long, and ignores both of
 * them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class NetworkCommissioningAcceptedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.NetworkCommissioningCluster.AcceptedCommandListAttributeCallback cb, long value) {}
}
