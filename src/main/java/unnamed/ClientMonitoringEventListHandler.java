/*
 * Receives an event list callback and a long; nothing is done with them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ClientMonitoringEventListHandler {
  public static void attachCallback(ChipClusters.ClientMonitoringCluster.EventListAttributeCallback callback, long target) { }
}
