/*
 * Takes a max flow callback and a long; the empty body uses neither.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpMaxFlowHandler {
  public static void attachCallback(ChipClusters.PumpConfigurationAndControlCluster.MaxFlowAttributeCallback callback, long target) { }
}
