/*
 * Takes an expected clients attribute callback and a long, and the empty body ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ClientMonitoringExpectedClientsHandler {
  public static void attachCallback(ChipClusters.ClientMonitoringCluster.ExpectedClientsAttributeCallback callback, long target) { }
}
