/*
 * Accepts an application basic allowed-vendor-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ApplicationBasicAllowedVendorListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ApplicationBasicCluster.AllowedVendorListAttributeCallback cb, long value) {}
}
