/*
 * Receives an event list callback and a long; both are ignored.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LowPowerEventListHandler {
  public static void attachCallback(ChipClusters.LowPowerCluster.EventListAttributeCallback callback, long target) { }
}
