/*
 * Receives an event list callback plus a long; the empty body ignores both of them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceConfigEventListHandler {
  public static void attachCallback(ChipClusters.PowerSourceConfigurationCluster.EventListAttributeCallback callback, long target) { }
}
