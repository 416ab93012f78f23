/*
 * Accepts a unit testing nullable-int48u callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt48uAttributeHelper {
  public static void notifyValue(
      ChipClusters.UnitTestingCluster.NullableInt48uAttributeCallback cb, long value) {}
}
