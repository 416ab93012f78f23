/*
 * Accepts a content launcher attribute-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ContentLauncherAttributeListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ContentLauncherCluster.AttributeListAttributeCallback cb, long value) {}
}
