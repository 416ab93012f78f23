/*
 * Accepts a power source wired-assessed-input-frequency callback and a long, and ignores both of
 * them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceWiredAssessedInputFrequencyAttributeHelper {
  public static void notifyValue(
      ChipClusters.PowerSourceCluster.WiredAssessedInputFrequencyAttributeCallback cb, long value) {}
}
