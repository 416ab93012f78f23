/*
 * Accepts a software diagnostics attribute-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class SoftwareDiagnosticsAttributeListAttributeHelper {
  public static void notifyValue(
      ChipClusters.SoftwareDiagnosticsCluster.AttributeListAttributeCallback cb, long value) {}
}
