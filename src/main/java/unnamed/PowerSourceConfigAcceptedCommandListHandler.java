/*
 * Takes an accepted command list callback and a long; the empty body neither invokes nor keeps
 * either one.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceConfigAcceptedCommandListHandler {
  public static void attachCallback(ChipClusters.PowerSourceConfigurationCluster.AcceptedCommandListAttributeCallback callback, long target) { }
}
