/*
 * Receives a catalog list callback and a long; neither is invoked nor kept.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AppLauncherCatalogListHandler {
  public static void attachCallback(ChipClusters.ApplicationLauncherCluster.CatalogListAttributeCallback callback, long target) { }
}
