/*
 * Accepts an OnOff GeneratedCommandList attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OnOffGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.OnOffCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
