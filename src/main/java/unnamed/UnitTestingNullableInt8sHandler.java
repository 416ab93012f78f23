/*
 * Takes an Int8s attribute callback and a long; the empty body uses neither.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt8sHandler {
  public static void attachCallback(ChipClusters.UnitTestingCluster.NullableInt8sAttributeCallback callback, long target) { }
}
