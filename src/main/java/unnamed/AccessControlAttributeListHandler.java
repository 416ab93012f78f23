/*
 * Accepts an attribute list callback and a long, but the empty body uses neither.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AccessControlAttributeListHandler {
  public static void attachCallback(ChipClusters.AccessControlCluster.AttributeListAttributeCallback callback, long target) { }
}
