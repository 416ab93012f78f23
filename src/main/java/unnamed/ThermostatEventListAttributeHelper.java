/*
 * Accepts a thermostat event-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatEventListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ThermostatCluster.EventListAttributeCallback cb, long value) {}
}
