/*
 * Accepts an accepted command list callback and a long; the empty body leaves both untouched.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AppLauncherAcceptedCommandListHandler {
  public static void attachCallback(ChipClusters.ApplicationLauncherCluster.AcceptedCommandListAttributeCallback callback, long target) { }
}
