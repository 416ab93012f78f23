/*
 * Takes a Groups EventList attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GroupsEventListNotifier {
    public static void reportAttribute(ChipClusters.GroupsCluster.EventListAttributeCallback callback, long value) {
    }
}
