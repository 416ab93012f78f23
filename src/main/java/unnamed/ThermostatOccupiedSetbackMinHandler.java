/*
 * Accepts an occupied setback min callback and a long, doing nothing with them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatOccupiedSetbackMinHandler {
  public static void attachCallback(ChipClusters.ThermostatCluster.OccupiedSetbackMinAttributeCallback callback, long target) { }
}
