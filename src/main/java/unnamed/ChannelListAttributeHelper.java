/*
 * Accepts a channel-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ChannelListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ChannelCluster.ChannelListAttributeCallback cb, long value) {}
}
