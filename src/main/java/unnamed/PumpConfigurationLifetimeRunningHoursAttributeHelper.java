/*
 * Accepts a pump configuration lifetime-running-hours callback and a long, and ignores both of
 * them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpConfigurationLifetimeRunningHoursAttributeHelper {
  public static void notifyValue(
      ChipClusters.PumpConfigurationAndControlCluster.LifetimeRunningHoursAttributeCallback cb,
      long value) {}
}
