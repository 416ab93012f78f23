/*
 * Accepts a pump configuration max-const-flow callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpConfigurationMaxConstFlowAttributeHelper {
  public static void notifyValue(
      ChipClusters.PumpConfigurationAndControlCluster.MaxConstFlowAttributeCallback cb, long value) {}
}
