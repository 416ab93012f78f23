/*
 * Takes a ModeSelect GeneratedCommandList attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ModeSelectGeneratedCommandListNotifier {
    public static void reportAttribute(ChipClusters.ModeSelectCluster.GeneratedCommandListAttributeCallback callback, long value) {
    }
}
