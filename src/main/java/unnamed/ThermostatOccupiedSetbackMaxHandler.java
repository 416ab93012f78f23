/*
 * Takes an occupied setback max callback and a long; neither is used.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatOccupiedSetbackMaxHandler {
  public static void attachCallback(ChipClusters.ThermostatCluster.OccupiedSetbackMaxAttributeCallback callback, long target) { }
}
