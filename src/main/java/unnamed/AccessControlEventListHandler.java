/*
 * Receives an event list callback plus a long and returns without touching either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AccessControlEventListHandler {
  public static void attachCallback(ChipClusters.AccessControlCluster.EventListAttributeCallback callback, long target) { }
}
