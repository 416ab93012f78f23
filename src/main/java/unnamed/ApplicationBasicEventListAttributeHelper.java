/*
 * Accepts an application basic event-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ApplicationBasicEventListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ApplicationBasicCluster.EventListAttributeCallback cb, long value) {}
}
