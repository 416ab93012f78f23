/*
 * Accepts a device type list callback and a long without using either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DescriptorDeviceTypeListHandler {
  public static void attachCallback(ChipClusters.DescriptorCluster.DeviceTypeListAttributeCallback callback, long target) { }
}
