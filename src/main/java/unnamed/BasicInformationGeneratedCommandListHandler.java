/*
 * Receives a generated command list callback and a long, and returns without using either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BasicInformationGeneratedCommandListHandler {
  public static void attachCallback(ChipClusters.BasicInformationCluster.GeneratedCommandListAttributeCallback callback, long target) { }
}
