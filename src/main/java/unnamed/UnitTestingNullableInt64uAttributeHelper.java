/*
 * Accepts a unit testing nullable-int64u callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt64uAttributeHelper {
  public static void notifyValue(
      ChipClusters.UnitTestingCluster.NullableInt64uAttributeCallback cb, long value) {}
}
