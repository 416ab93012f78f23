/*
 * Accepts an accepted command list callback and a long, and returns without using them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GeneralDiagnosticsAcceptedCommandListHandler {
  public static void attachCallback(ChipClusters.GeneralDiagnosticsCluster.AcceptedCommandListAttributeCallback callback, long target) { }
}
