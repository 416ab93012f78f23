/*
 * Accepts a BooleanState AttributeList attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BooleanStateAttributeListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.BooleanStateCluster.AttributeListAttributeCallback callback,
            long remainingCapacity) {
    }
}
