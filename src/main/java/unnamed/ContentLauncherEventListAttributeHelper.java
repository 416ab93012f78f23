/*
 * Accepts a content launcher event-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ContentLauncherEventListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ContentLauncherCluster.EventListAttributeCallback cb, long value) {}
}
