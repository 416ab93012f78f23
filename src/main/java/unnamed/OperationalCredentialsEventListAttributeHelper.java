/*
 * Accepts an operational credentials event-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OperationalCredentialsEventListAttributeHelper {
  public static void notifyValue(
      ChipClusters.OperationalCredentialsCluster.EventListAttributeCallback cb, long value) {}
}
