/*
 * Accepts a basic information accepted-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BasicInformationAcceptedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.BasicInformationCluster.AcceptedCommandListAttributeCallback cb, long value) {}
}
