/*
 * Accepts a power source wired-assessed-current callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceWiredAssessedCurrentAttributeHelper {
  public static void notifyValue(
      ChipClusters.PowerSourceCluster.WiredAssessedCurrentAttributeCallback cb, long value) {}
}
