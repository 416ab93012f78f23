/*
 * Takes an attribute list callback and a long, then returns without using them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AppLauncherAttributeListHandler {
  public static void attachCallback(ChipClusters.ApplicationLauncherCluster.AttributeListAttributeCallback callback, long target) { }
}
