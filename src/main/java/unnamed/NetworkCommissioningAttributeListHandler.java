/*
 * Accepts an attribute list callback and a long; the empty body neither invokes nor stores them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class NetworkCommissioningAttributeListHandler {
  public static void attachCallback(ChipClusters.NetworkCommissioningCluster.AttributeListAttributeCallback callback, long target) { }
}
