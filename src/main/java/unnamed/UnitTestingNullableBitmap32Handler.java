/*
 * Accepts a nullable 32-bit bitmap callback plus a long with no effect.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableBitmap32Handler {
  public static void attachCallback(ChipClusters.UnitTestingCluster.NullableBitmap32AttributeCallback callback, long target) { }
}
