/*
 * Accepts a barrier control generated-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BarrierControlGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.BarrierControlCluster.GeneratedCommandListAttributeCallback cb, long value) {}
}
