/*
 * Accepts a channel event-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ChannelEventListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ChannelCluster.EventListAttributeCallback cb, long value) {}
}
