/*
 * Accepts a pump configuration max-const-pressure callback and a long, and ignores both of them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpConfigurationMaxConstPressureAttributeHelper {
  public static void notifyValue(
      ChipClusters.PumpConfigurationAndControlCluster.MaxConstPressureAttributeCallback cb,
      long value) {}
}
