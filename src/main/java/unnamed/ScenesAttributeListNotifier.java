/*
 * Takes a Scenes AttributeList attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ScenesAttributeListNotifier {
    public static void reportAttribute(ChipClusters.ScenesCluster.AttributeListAttributeCallback callback, long value) {
    }
}
