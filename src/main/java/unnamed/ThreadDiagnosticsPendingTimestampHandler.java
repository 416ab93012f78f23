/*
 * Accepts a pending timestamp callback and a long; neither is invoked nor stored.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadDiagnosticsPendingTimestampHandler {
  public static void attachCallback(ChipClusters.ThreadNetworkDiagnosticsCluster.PendingTimestampAttributeCallback callback, long target) { }
}
