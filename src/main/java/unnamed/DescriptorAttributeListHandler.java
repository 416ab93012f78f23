/*
 * Takes an attribute list callback plus a long, then returns with no effect.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DescriptorAttributeListHandler {
  public static void attachCallback(ChipClusters.DescriptorCluster.AttributeListAttributeCallback callback, long target) { }
}
