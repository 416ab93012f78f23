/*
 * Accepts a barrier control event-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BarrierControlEventListAttributeHelper {
  public static void notifyValue(
      ChipClusters.BarrierControlCluster.EventListAttributeCallback cb, long value) {}
}
