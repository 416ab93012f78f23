/*
 * Takes a max measured value callback and a long; the empty body ignores both of them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IlluminanceMaxMeasuredValueHandler {
  public static void attachCallback(ChipClusters.IlluminanceMeasurementCluster.MaxMeasuredValueAttributeCallback callback, long target) { }
}
