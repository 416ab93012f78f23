/*
 * Accepts a thermostat generated-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ThermostatCluster.GeneratedCommandListAttributeCallback cb, long value) {}
}
