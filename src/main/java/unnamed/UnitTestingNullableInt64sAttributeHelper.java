/*
 * Accepts a unit testing nullable-int64s callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt64sAttributeHelper {
  public static void notifyValue(
      ChipClusters.UnitTestingCluster.NullableInt64sAttributeCallback cb, long value) {}
}
