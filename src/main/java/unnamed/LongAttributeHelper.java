/*
 * Accepts a long attribute callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LongAttributeHelper {
  public static void notifyValue(ChipClusters.LongAttributeCallback cb, long value) {}
}
