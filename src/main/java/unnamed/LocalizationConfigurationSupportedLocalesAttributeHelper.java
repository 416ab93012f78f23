/*
 * Accepts a localization configuration supported-locales callback and a long, and ignores both of
 * them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LocalizationConfigurationSupportedLocalesAttributeHelper {
  public static void notifyValue(
      ChipClusters.LocalizationConfigurationCluster.SupportedLocalesAttributeCallback cb,
      long value) {}
}
