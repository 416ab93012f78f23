/*
 * Takes a LevelControl OnLevel attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LevelControlOnLevelNotifier {
    public static void reportAttribute(ChipClusters.LevelControlCluster.OnLevelAttributeCallback callback, long value) {
    }
}
