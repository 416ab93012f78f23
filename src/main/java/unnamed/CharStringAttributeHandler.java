/*
 * Receives a char string attribute callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class CharStringAttributeHandler {
  public static void attachCallback(ChipClusters.CharStringAttributeCallback callback, long target) { }
}
