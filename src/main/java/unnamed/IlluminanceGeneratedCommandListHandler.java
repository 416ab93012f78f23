/*
 * Accepts a generated command list callback and a long; neither is invoked nor stored.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IlluminanceGeneratedCommandListHandler {
  public static void attachCallback(ChipClusters.IlluminanceMeasurementCluster.GeneratedCommandListAttributeCallback callback, long target) { }
}
