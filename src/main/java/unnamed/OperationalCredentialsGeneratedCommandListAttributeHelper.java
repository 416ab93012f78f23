/*
 * Accepts an operational credentials generated-command-list callback and a long, and ignores both
 * of them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OperationalCredentialsGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.OperationalCredentialsCluster.GeneratedCommandListAttributeCallback cb,
      long value) {}
}
