/*
 * Receives a max const temp callback plus a long and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpMaxConstTempHandler {
  public static void attachCallback(ChipClusters.PumpConfigurationAndControlCluster.MaxConstTempAttributeCallback callback, long target) { }
}
