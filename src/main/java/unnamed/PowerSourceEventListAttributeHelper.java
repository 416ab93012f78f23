/*
 * Accepts a power source event-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceEventListAttributeHelper {
  public static void notifyValue(
      ChipClusters.PowerSourceCluster.EventListAttributeCallback cb, long value) {}
}
