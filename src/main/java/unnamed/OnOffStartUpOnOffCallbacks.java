/*
 * Accepts an OnOff StartUpOnOff attribute callback and a long value, and returns without reading
 * either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OnOffStartUpOnOffCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.OnOffCluster.StartUpOnOffAttributeCallback callback,
            long remainingCapacity) {
    }
}
