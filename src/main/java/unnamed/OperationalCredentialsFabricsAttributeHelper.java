/*
 * Accepts an operational credentials fabrics callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OperationalCredentialsFabricsAttributeHelper {
  public static void notifyValue(
      ChipClusters.OperationalCredentialsCluster.FabricsAttributeCallback cb, long value) {}
}
