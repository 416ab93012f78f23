/*
 * Takes a generated command list callback and a long; the empty body leaves both unused on every
 * call.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class NetworkCommissioningGeneratedCommandListHandler {
  public static void attachCallback(ChipClusters.NetworkCommissioningCluster.GeneratedCommandListAttributeCallback callback, long target) { }
}
