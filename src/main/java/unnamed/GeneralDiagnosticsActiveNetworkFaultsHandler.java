/*
 * Takes an active network faults callback and a long, doing nothing with either one.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GeneralDiagnosticsActiveNetworkFaultsHandler {
  public static void attachCallback(ChipClusters.GeneralDiagnosticsCluster.ActiveNetworkFaultsAttributeCallback callback, long target) { }
}
