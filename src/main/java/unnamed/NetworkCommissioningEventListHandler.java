/*
 * Receives an event list callback plus a long and returns without touching either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class NetworkCommissioningEventListHandler {
  public static void attachCallback(ChipClusters.NetworkCommissioningCluster.EventListAttributeCallback callback, long target) { }
}
