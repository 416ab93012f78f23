/*
 * Takes a Groups GeneratedCommandList attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GroupsGeneratedCommandListNotifier {
    public static void reportAttribute(ChipClusters.GroupsCluster.GeneratedCommandListAttributeCallback callback, long value) {
    }
}
