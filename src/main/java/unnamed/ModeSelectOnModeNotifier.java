/*
 * Takes a ModeSelect OnMode attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ModeSelectOnModeNotifier {
    public static void reportAttribute(ChipClusters.ModeSelectCluster.OnModeAttributeCallback callback, long value) {
    }
}
