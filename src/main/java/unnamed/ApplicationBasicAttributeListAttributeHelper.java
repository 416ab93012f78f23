/*
 * Accepts an application basic attribute-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ApplicationBasicAttributeListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ApplicationBasicCluster.AttributeListAttributeCallback cb, long value) {}
}
