/*
 * Accepts a unit testing list-long-octet-string callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingListLongOctetStringAttributeHelper {
  public static void notifyValue(
      ChipClusters.UnitTestingCluster.ListLongOctetStringAttributeCallback cb, long value) {}
}
