/*
 * Takes a nullable range restricted Int16s callback and a long; the empty body neither invokes nor
 * stores them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableRangeRestrictedInt16sHandler {
  public static void attachCallback(ChipClusters.UnitTestingCluster.NullableRangeRestrictedInt16sAttributeCallback callback, long target) { }
}
