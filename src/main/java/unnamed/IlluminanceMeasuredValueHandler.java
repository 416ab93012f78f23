/*
 * Accepts a measured value callback and a long, leaving both untouched on return.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IlluminanceMeasuredValueHandler {
  public static void attachCallback(ChipClusters.IlluminanceMeasurementCluster.MeasuredValueAttributeCallback callback, long target) { }
}
