/*
 * Accepts a general commissioning event-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GeneralCommissioningEventListAttributeHelper {
  public static void notifyValue(
      ChipClusters.GeneralCommissioningCluster.EventListAttributeCallback cb, long value) {}
}
