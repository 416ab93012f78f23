/*
 * Receives an accepted command list callback and a long, ignoring both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class SwitchAcceptedCommandListHandler {
  public static void attachCallback(ChipClusters.SwitchCluster.AcceptedCommandListAttributeCallback callback, long target) { }
}
