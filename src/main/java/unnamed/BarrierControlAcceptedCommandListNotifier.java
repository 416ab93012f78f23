/*
 * Takes a BarrierControl AcceptedCommandList attribute callback and a long, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BarrierControlAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.BarrierControlCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
