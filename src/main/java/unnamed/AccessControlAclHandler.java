/*
 * Takes an ACL attribute callback and a long; the empty body ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AccessControlAclHandler {
  public static void attachCallback(ChipClusters.AccessControlCluster.AclAttributeCallback callback, long target) { }
}
