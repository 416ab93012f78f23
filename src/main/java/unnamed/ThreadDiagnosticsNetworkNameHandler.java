/*
 * Accepts a network name attribute callback and a long; the empty body uses neither.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadDiagnosticsNetworkNameHandler {
  public static void attachCallback(ChipClusters.ThreadNetworkDiagnosticsCluster.NetworkNameAttributeCallback callback, long target) { }
}
