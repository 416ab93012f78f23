/*
 * Takes an extension attribute callback and a long; nothing is invoked or stored.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AccessControlExtensionAttributeHandler {
  public static void attachCallback(ChipClusters.AccessControlCluster.ExtensionAttributeCallback callback, long target) { }
}
