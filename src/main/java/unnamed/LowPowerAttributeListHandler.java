/*
 * Accepts an attribute list callback plus a long and returns without effect.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LowPowerAttributeListHandler {
  public static void attachCallback(ChipClusters.LowPowerCluster.AttributeListAttributeCallback callback, long target) { }
}
