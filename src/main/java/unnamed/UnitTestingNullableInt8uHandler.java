/*
 * Accepts an Int8u attribute callback and a long, returning without effect.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt8uHandler {
  public static void attachCallback(ChipClusters.UnitTestingCluster.NullableInt8uAttributeCallback callback, long target) { }
}
