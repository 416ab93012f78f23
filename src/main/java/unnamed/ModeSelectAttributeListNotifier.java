/*
 * Takes a ModeSelect AttributeList attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ModeSelectAttributeListNotifier {
    public static void reportAttribute(ChipClusters.ModeSelectCluster.AttributeListAttributeCallback callback, long value) {
    }
}
