/*
 * Accepts an identify generated-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IdentifyGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.IdentifyCluster.GeneratedCommandListAttributeCallback cb, long value) {}
}
