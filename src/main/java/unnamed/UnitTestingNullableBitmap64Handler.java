/*
 * Receives a nullable 64-bit bitmap callback and a long; both are ignored.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableBitmap64Handler {
  public static void attachCallback(ChipClusters.UnitTestingCluster.NullableBitmap64AttributeCallback callback, long target) { }
}
