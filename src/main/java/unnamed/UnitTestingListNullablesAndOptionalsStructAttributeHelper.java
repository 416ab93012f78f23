/*
 * Accepts a unit testing list-nullables-and-optionals-struct callback and a long, and ignores both
 * of them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingListNullablesAndOptionalsStructAttributeHelper {
  public static void notifyValue(
      ChipClusters.UnitTestingCluster.ListNullablesAndOptionalsStructAttributeCallback cb,
      long value) {}
}
