/*
 * Receives an outdoor temperature callback plus a long; the empty body ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatOutdoorTemperatureHandler {
  public static void attachCallback(ChipClusters.ThermostatCluster.OutdoorTemperatureAttributeCallback callback, long target) { }
}
