/*
 * Accepts a max const speed callback and a long; neither is invoked nor stored.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpMaxConstSpeedHandler {
  public static void attachCallback(ChipClusters.PumpConfigurationAndControlCluster.MaxConstSpeedAttributeCallback callback, long target) { }
}
