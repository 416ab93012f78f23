/*
 * Accepts a basic information attribute-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BasicInformationAttributeListAttributeHelper {
  public static void notifyValue(
      ChipClusters.BasicInformationCluster.AttributeListAttributeCallback cb, long value) {}
}
