/*
 * Accepts a thread network diagnostics mesh-local-prefix callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkDiagnosticsMeshLocalPrefixAttributeHelper {
  public static void notifyValue(
      ChipClusters.ThreadNetworkDiagnosticsCluster.MeshLocalPrefixAttributeCallback cb, long value) {}
}
