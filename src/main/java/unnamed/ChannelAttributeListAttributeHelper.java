/*
 * Accepts a channel attribute-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ChannelAttributeListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ChannelCluster.AttributeListAttributeCallback cb, long value) {}
}
