/*
 * Takes a ModeSelect AcceptedCommandList attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ModeSelectAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.ModeSelectCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
