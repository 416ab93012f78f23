/*
 * Accepts a mode select standard-namespace callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ModeSelectStandardNamespaceAttributeHelper {
  public static void notifyValue(
      ChipClusters.ModeSelectCluster.StandardNamespaceAttributeCallback cb, long value) {}
}
