/*
 * Accepts a last connect error callback and a long, and does nothing with either one.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class NetworkCommissioningLastConnectErrorHandler {
  public static void attachCallback(ChipClusters.NetworkCommissioningCluster.LastConnectErrorValueAttributeCallback callback, long target) { }
}
