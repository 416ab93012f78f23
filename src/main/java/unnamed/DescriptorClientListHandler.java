/*
 * Receives a client list callback and a long; the empty body ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DescriptorClientListHandler {
  public static void attachCallback(ChipClusters.DescriptorCluster.ClientListAttributeCallback callback, long target) { }
}
