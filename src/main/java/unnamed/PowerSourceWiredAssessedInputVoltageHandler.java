/*
 * Takes a wired assessed input voltage callback and a long, doing nothing with either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceWiredAssessedInputVoltageHandler {
  public static void attachCallback(ChipClusters.PowerSourceCluster.WiredAssessedInputVoltageAttributeCallback callback, long target) { }
}
