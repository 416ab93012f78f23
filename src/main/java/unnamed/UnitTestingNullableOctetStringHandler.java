/*
 * Receives a nullable octet string callback plus a long; the empty body leaves both untouched.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableOctetStringHandler {
  public static void attachCallback(ChipClusters.UnitTestingCluster.NullableOctetStringAttributeCallback callback, long target) { }
}
