/*
 * Takes an event list callback and a long; nothing is invoked or kept.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DescriptorEventListHandler {
  public static void attachCallback(ChipClusters.DescriptorCluster.EventListAttributeCallback callback, long target) { }
}
