/*
 * Accepts a content launcher generated-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ContentLauncherGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ContentLauncherCluster.GeneratedCommandListAttributeCallback cb, long value) {}
}
