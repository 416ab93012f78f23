/*
 * Accepts a flow measurement min-measured-value callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FlowMeasurementMinMeasuredValueAttributeHelper {
  public static void notifyValue(
      ChipClusters.FlowMeasurementCluster.MinMeasuredValueAttributeCallback cb, long value) {}
}
