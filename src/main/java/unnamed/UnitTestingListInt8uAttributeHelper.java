/*
 * Accepts a unit testing list-int8u callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingListInt8uAttributeHelper {
  public static void notifyValue(
      ChipClusters.UnitTestingCluster.ListInt8uAttributeCallback cb, long value) {}
}
