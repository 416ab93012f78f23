/*
 * Accepts a MediaPlayback SeekRangeStart attribute callback and a long value, and returns at once
 * without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class MediaPlaybackSeekRangeStartCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.MediaPlaybackCluster.SeekRangeStartAttributeCallback callback,
            long remainingCapacity) {
    }
}
