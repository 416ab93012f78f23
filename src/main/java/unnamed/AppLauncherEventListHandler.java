/*
 * Accepts an event list callback plus a long and does nothing with either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AppLauncherEventListHandler {
  public static void attachCallback(ChipClusters.ApplicationLauncherCluster.EventListAttributeCallback callback, long target) { }
}
