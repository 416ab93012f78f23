/*
 * Accepts a channel generated-command-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ChannelGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ChannelCluster.GeneratedCommandListAttributeCallback cb, long value) {}
}
