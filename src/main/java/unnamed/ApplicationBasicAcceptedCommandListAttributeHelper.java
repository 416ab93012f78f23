/*
 * Accepts an application basic accepted-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ApplicationBasicAcceptedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ApplicationBasicCluster.AcceptedCommandListAttributeCallback cb, long value) {}
}
