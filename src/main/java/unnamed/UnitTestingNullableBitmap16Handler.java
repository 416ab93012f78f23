/*
 * Takes a nullable 16-bit bitmap callback and a long, using neither.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableBitmap16Handler {
  public static void attachCallback(ChipClusters.UnitTestingCluster.NullableBitmap16AttributeCallback callback, long target) { }
}
