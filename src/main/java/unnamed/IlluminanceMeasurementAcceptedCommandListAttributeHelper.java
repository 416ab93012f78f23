/*
 * Accepts an illuminance measurement accepted-command-list callback and a long, and ignores both
 * of them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IlluminanceMeasurementAcceptedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.IlluminanceMeasurementCluster.AcceptedCommandListAttributeCallback cb,
      long value) {}
}
