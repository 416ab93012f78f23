/*
 * Receives an active hardware faults callback plus a long; the empty body ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GeneralDiagnosticsActiveHardwareFaultsHandler {
  public static void attachCallback(ChipClusters.GeneralDiagnosticsCluster.ActiveHardwareFaultsAttributeCallback callback, long target) { }
}
