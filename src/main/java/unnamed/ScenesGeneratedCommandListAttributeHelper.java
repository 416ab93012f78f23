/*
 * Accepts a scenes generated-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ScenesGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ScenesCluster.GeneratedCommandListAttributeCallback cb, long value) {}
}
