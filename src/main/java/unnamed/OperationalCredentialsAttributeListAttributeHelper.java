/*
 * Accepts an operational credentials attribute-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OperationalCredentialsAttributeListAttributeHelper {
  public static void notifyValue(
      ChipClusters.OperationalCredentialsCluster.AttributeListAttributeCallback cb, long value) {}
}
