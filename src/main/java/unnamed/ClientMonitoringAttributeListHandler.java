/*
 * Accepts an attribute list callback plus a long and returns without using either one.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ClientMonitoringAttributeListHandler {
  public static void attachCallback(ChipClusters.ClientMonitoringCluster.AttributeListAttributeCallback callback, long target) { }
}
