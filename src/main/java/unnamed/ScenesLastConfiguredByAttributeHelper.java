/*
 * Accepts a scenes last-configured-by callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ScenesLastConfiguredByAttributeHelper {
  public static void notifyValue(
      ChipClusters.ScenesCluster.LastConfiguredByAttributeCallback cb, long value) {}
}
