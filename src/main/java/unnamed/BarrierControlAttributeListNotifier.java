/*
 * Takes a BarrierControl AttributeList attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BarrierControlAttributeListNotifier {
    public static void reportAttribute(ChipClusters.BarrierControlCluster.AttributeListAttributeCallback callback, long value) {
    }
}
