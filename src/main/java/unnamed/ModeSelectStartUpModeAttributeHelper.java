/*
 * Accepts a mode select start-up-mode callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ModeSelectStartUpModeAttributeHelper {
  public static void notifyValue(
      ChipClusters.ModeSelectCluster.StartUpModeAttributeCallback cb, long value) {}
}
