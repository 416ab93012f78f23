/*
 * Accepts an illuminance measurement event-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IlluminanceMeasurementEventListAttributeHelper {
  public static void notifyValue(
      ChipClusters.IlluminanceMeasurementCluster.EventListAttributeCallback cb, long value) {}
}
