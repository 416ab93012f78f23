/*
 * Accepts a power source generated-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.PowerSourceCluster.GeneratedCommandListAttributeCallback cb, long value) {}
}
