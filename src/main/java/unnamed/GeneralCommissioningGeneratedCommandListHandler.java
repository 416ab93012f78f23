/*
 * Takes a generated command list callback and a long; the empty body neither invokes nor stores
 * either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GeneralCommissioningGeneratedCommandListHandler {
  public static void attachCallback(ChipClusters.GeneralCommissioningCluster.GeneratedCommandListAttributeCallback callback, long target) { }
}
