/*
 * Accepts an accepted command list callback and a long; neither argument is invoked or stored.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DescriptorAcceptedCommandListHandler {
  public static void attachCallback(ChipClusters.DescriptorCluster.AcceptedCommandListAttributeCallback callback, long target) { }
}
