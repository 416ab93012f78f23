/*
 * Accepts a thermostat local-temperature callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatLocalTemperatureAttributeHelper {
  public static void notifyValue(
      ChipClusters.ThermostatCluster.LocalTemperatureAttributeCallback cb, long value) {}
}
