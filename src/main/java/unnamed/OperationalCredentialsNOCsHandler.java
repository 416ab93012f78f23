/*
 * Receives a NOCs attribute callback and a long; the empty body ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OperationalCredentialsNOCsHandler {
  public static void attachCallback(ChipClusters.OperationalCredentialsCluster.NOCsAttributeCallback callback, long target) { }
}
