/*
 * Takes a DoubleAttributeCallback and a long, and returns without invoking the callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DoubleAttributeNotifier {
    public static void reportAttribute(ChipClusters.DoubleAttributeCallback callback, long value) {
    }
}
