/*
 * Accepts an accepted command list callback plus a long, returning without using either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OtaProviderAcceptedCommandListHandler {
  public static void attachCallback(ChipClusters.OtaSoftwareUpdateProviderCluster.AcceptedCommandListAttributeCallback callback, long target) { }
}
