/*
 * Takes a Scenes AcceptedCommandList attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ScenesAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.ScenesCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
