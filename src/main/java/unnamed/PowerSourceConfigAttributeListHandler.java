/*
 * Accepts an attribute list callback and a long, and returns without using either one.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceConfigAttributeListHandler {
  public static void attachCallback(ChipClusters.PowerSourceConfigurationCluster.AttributeListAttributeCallback callback, long target) { }
}
