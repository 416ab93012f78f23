/*
 * Accepts a unit testing nullable-int56u callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt56uAttributeHelper {
  public static void notifyValue(
      ChipClusters.UnitTestingCluster.NullableInt56uAttributeCallback cb, long value) {}
}
