/*
 * Takes an accepted command list callback and a long; neither is used.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LowPowerAcceptedCommandListHandler {
  public static void attachCallback(ChipClusters.LowPowerCluster.AcceptedCommandListAttributeCallback callback, long target) { }
}
