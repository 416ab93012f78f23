/*
 * Receives a list struct octet string callback and a long; the empty body ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingListStructOctetStringHandler {
  public static void attachCallback(ChipClusters.UnitTestingCluster.ListStructOctetStringAttributeCallback callback, long target) { }
}
