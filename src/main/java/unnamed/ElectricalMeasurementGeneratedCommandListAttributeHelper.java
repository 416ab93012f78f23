/*
 * Accepts an electrical measurement generated-command-list callback and a long, and ignores both
 * of them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ElectricalMeasurementGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ElectricalMeasurementCluster.GeneratedCommandListAttributeCallback cb,
      long value) {}
}
