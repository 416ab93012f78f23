/*
 * Accepts a thread metrics attribute callback plus a long and returns without using either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class SoftwareDiagnosticsThreadMetricsHandler {
  public static void attachCallback(ChipClusters.SoftwareDiagnosticsCluster.ThreadMetricsAttributeCallback callback, long target) { }
}
