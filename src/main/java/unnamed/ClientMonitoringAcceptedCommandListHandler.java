/*
 * Takes an accepted command list callback and a long; the empty body neither calls nor keeps them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ClientMonitoringAcceptedCommandListHandler {
  public static void attachCallback(ChipClusters.ClientMonitoringCluster.AcceptedCommandListAttributeCallback callback, long target) { }
}
