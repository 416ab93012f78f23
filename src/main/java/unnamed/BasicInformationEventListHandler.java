/*
 * Takes an event list callback and a long; the empty body ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BasicInformationEventListHandler {
  public static void attachCallback(ChipClusters.BasicInformationCluster.EventListAttributeCallback callback, long target) { }
}
