/*
 * Receives an attribute list callback and a long; the empty body leaves both unused.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OtaProviderAttributeListHandler {
  public static void attachCallback(ChipClusters.OtaSoftwareUpdateProviderCluster.AttributeListAttributeCallback callback, long target) { }
}
