/*
 * Takes a ModeSelect EventList attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ModeSelectEventListNotifier {
    public static void reportAttribute(ChipClusters.ModeSelectCluster.EventListAttributeCallback callback, long value) {
    }
}
