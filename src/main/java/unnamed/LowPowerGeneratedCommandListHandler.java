/*
 * Takes a generated command list callback and a long without using either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LowPowerGeneratedCommandListHandler {
  public static void attachCallback(ChipClusters.LowPowerCluster.GeneratedCommandListAttributeCallback callback, long target) { }
}
