/*
 * Accepts a localization configuration generated-command-list callback and a long, and ignores
 * both of them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LocalizationConfigurationGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.LocalizationConfigurationCluster.GeneratedCommandListAttributeCallback cb,
      long value) {}
}
