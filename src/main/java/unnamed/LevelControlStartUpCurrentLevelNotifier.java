/*
 * Takes a LevelControl StartUpCurrentLevel attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LevelControlStartUpCurrentLevelNotifier {
    public static void reportAttribute(ChipClusters.LevelControlCluster.StartUpCurrentLevelAttributeCallback callback, long value) {
    }
}
