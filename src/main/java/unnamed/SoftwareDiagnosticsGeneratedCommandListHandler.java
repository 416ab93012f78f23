/*
 * Takes a generated command list callback and a long; the empty body neither invokes nor stores
 * them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class SoftwareDiagnosticsGeneratedCommandListHandler {
  public static void attachCallback(ChipClusters.SoftwareDiagnosticsCluster.GeneratedCommandListAttributeCallback callback, long target) { }
}
