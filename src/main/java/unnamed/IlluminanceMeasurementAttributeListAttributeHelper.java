/*
 * Accepts an illuminance measurement attribute-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IlluminanceMeasurementAttributeListAttributeHelper {
  public static void notifyValue(
      ChipClusters.IlluminanceMeasurementCluster.AttributeListAttributeCallback cb, long value) {}
}
