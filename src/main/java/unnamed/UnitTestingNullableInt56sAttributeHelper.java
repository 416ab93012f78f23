/*
 * Accepts a unit testing nullable-int56s callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt56sAttributeHelper {
  public static void notifyValue(
      ChipClusters.UnitTestingCluster.NullableInt56sAttributeCallback cb, long value) {}
}
