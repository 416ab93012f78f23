/*
 * Receives a PanId attribute callback plus a long and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadDiagnosticsPanIdHandler {
  public static void attachCallback(ChipClusters.ThreadNetworkDiagnosticsCluster.PanIdAttributeCallback callback, long target) { }
}
