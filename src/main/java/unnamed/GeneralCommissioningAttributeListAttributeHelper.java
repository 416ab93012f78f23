/*
 * Accepts a general commissioning attribute-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GeneralCommissioningAttributeListAttributeHelper {
  public static void notifyValue(
      ChipClusters.GeneralCommissioningCluster.AttributeListAttributeCallback cb, long value) {}
}
