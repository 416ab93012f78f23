/*
 * Accepts a general commissioning accepted-command-list callback and a long, and ignores both of
 * them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GeneralCommissioningAcceptedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.GeneralCommissioningCluster.AcceptedCommandListAttributeCallback cb, long value) {}
}
