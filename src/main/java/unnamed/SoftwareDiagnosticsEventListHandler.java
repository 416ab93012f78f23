/*
 * Receives an event list callback and a long; both are left unused.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class SoftwareDiagnosticsEventListHandler {
  public static void attachCallback(ChipClusters.SoftwareDiagnosticsCluster.EventListAttributeCallback callback, long target) { }
}
