/*
 * Accepts a MediaPlayback StartTime attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class MediaPlaybackStartTimeCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.MediaPlaybackCluster.StartTimeAttributeCallback callback,
            long remainingCapacity) {
    }
}
