/*
 * Accepts an access control accepted-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AccessControlAcceptedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.AccessControlCluster.AcceptedCommandListAttributeCallback cb, long value) {}
}
