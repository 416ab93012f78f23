/*
 * Takes a LevelControl OnTransitionTime attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LevelControlOnTransitionTimeNotifier {
    public static void reportAttribute(ChipClusters.LevelControlCluster.OnTransitionTimeAttributeCallback callback, long value) {
    }
}
