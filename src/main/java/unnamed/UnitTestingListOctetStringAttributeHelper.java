/*
 * Accepts a unit testing list-octet-string callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingListOctetStringAttributeHelper {
  public static void notifyValue(
      ChipClusters.UnitTestingCluster.ListOctetStringAttributeCallback cb, long value) {}
}
