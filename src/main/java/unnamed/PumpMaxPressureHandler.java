/*
 * Accepts a max pressure callback and a long, returning with no effect.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpMaxPressureHandler {
  public static void attachCallback(ChipClusters.PumpConfigurationAndControlCluster.MaxPressureAttributeCallback callback, long target) { }
}
