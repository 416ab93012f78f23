/*
 * Takes a setpoint change amount callback and a long, and returns without using either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatSetpointChangeAmountHandler {
  public static void attachCallback(ChipClusters.ThermostatCluster.SetpointChangeAmountAttributeCallback callback, long target) { }
}
