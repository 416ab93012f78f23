/*
 * Accepts an OnOff AttributeList attribute callback and a long value, and returns without reading
 * either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OnOffAttributeListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.OnOffCluster.AttributeListAttributeCallback callback,
            long remainingCapacity) {
    }
}
