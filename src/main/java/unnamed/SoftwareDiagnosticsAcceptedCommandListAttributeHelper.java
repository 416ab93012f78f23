/*
 * Accepts a software diagnostics accepted-command-list callback and a long, and ignores both of
 * them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class SoftwareDiagnosticsAcceptedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.SoftwareDiagnosticsCluster.AcceptedCommandListAttributeCallback cb, long value) {}
}
