/*
 * Accepts a content launcher accepted-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ContentLauncherAcceptedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ContentLauncherCluster.AcceptedCommandListAttributeCallback cb, long value) {}
}
