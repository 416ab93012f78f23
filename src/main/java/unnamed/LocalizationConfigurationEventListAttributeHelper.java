/*
 * Accepts a localization configuration event-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LocalizationConfigurationEventListAttributeHelper {
  public static void notifyValue(
      ChipClusters.LocalizationConfigurationCluster.EventListAttributeCallback cb, long value) {}
}
