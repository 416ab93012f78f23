/*
 * Accepts a pump configuration max-comp-pressure callback and a long, and ignores both of them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpConfigurationMaxCompPressureAttributeHelper {
  public static void notifyValue(
      ChipClusters.PumpConfigurationAndControlCluster.MaxCompPressureAttributeCallback cb,
      long value) {}
}
