/*
 * Takes an Actions cluster GeneratedCommandList attribute callback and a long, and returns without
 * touching either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ActionsGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.ActionsCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
