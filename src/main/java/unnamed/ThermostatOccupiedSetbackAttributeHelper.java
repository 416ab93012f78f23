/*
 * Accepts a thermostat occupied-setback callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatOccupiedSetbackAttributeHelper {
  public static void notifyValue(
      ChipClusters.ThermostatCluster.OccupiedSetbackAttributeCallback cb, long value) {}
}
