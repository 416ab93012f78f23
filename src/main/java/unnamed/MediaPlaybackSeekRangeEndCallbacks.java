/*
 * Accepts a MediaPlayback SeekRangeEnd attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class MediaPlaybackSeekRangeEndCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.MediaPlaybackCluster.SeekRangeEndAttributeCallback callback,
            long remainingCapacity) {
    }
}
