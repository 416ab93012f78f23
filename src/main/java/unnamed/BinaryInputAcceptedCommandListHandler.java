/*
 * Accepts an accepted command list callback plus a long; neither is invoked or stored.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BinaryInputAcceptedCommandListHandler {
  public static void attachCallback(ChipClusters.BinaryInputBasicCluster.AcceptedCommandListAttributeCallback callback, long target) { }
}
