/*
 * Accepts an application basic generated-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ApplicationBasicGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ApplicationBasicCluster.GeneratedCommandListAttributeCallback cb, long value) {}
}
