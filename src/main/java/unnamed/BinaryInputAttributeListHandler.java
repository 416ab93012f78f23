/*
 * Takes an attribute list callback and a long, then returns with no effect.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BinaryInputAttributeListHandler {
  public static void attachCallback(ChipClusters.BinaryInputBasicCluster.AttributeListAttributeCallback callback, long target) { }
}
