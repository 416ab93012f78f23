/*
 * Accepts a mode select supported-modes callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ModeSelectSupportedModesAttributeHelper {
  public static void notifyValue(
      ChipClusters.ModeSelectCluster.SupportedModesAttributeCallback cb, long value) {}
}
